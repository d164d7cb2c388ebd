// Plain stand-in for Cronet's engine provider: cronet-api is served but no engine for it is, and
// CronetEngine.Builder(context) looks for a provider under this class name. Its engine is built;
// what no job reaches throws UnsupportedOperationException.
package org.chromium.net.impl;

import android.content.Context;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.ICronetEngineBuilder;
import org.chromium.net.UrlRequest;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Executor;

public class JavaCronetProvider extends CronetProvider {
    private static final String VERSION = "72.0.0.0";

    public JavaCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new CronetEngine.Builder(new Builder());
    }

    @Override
    public String getName() {
        return PROVIDER_NAME_FALLBACK;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Every option setter here returns this and keeps nothing, unlike Cronet's builders, which
     * record each option for the engine they build.
     */
    private static final class Builder extends ICronetEngineBuilder {
        @Override public ICronetEngineBuilder addPublicKeyPins(String host, Set<byte[]> pins, boolean subdomains, Date expiration) { return this; }
        @Override public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) { return this; }
        @Override public ICronetEngineBuilder enableHttp2(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) { return this; }
        @Override public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableQuic(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableSdch(boolean value) { return this; }
        @Override public ICronetEngineBuilder setExperimentalOptions(String options) { return this; }
        @Override public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) { return this; }
        @Override public ICronetEngineBuilder setStoragePath(String value) { return this; }
        @Override public ICronetEngineBuilder setUserAgent(String userAgent) { return this; }
        @Override public String getDefaultUserAgent() { throw new UnsupportedOperationException(); }
        @Override public ExperimentalCronetEngine build() { return new Engine(); }
    }

    private static final class Engine extends ExperimentalCronetEngine {
        @Override public String getVersionString() { throw new UnsupportedOperationException(); }
        @Override public void shutdown() { }
        @Override public void startNetLogToFile(String fileName, boolean logAll) { }
        @Override public void stopNetLog() { }
        @Override public byte[] getGlobalMetricsDeltas() { throw new UnsupportedOperationException(); }
        /**
         * In this stub, opening a connection or a request throws UnsupportedOperationException,
         * unlike Cronet's Java engine, which returns url.openConnection() and builds working
         * requests.
         */
        @Override public URLConnection openConnection(URL url) { throw new UnsupportedOperationException(); }
        @Override public URLStreamHandlerFactory createURLStreamHandlerFactory() { throw new UnsupportedOperationException(); }
        @Override public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) { throw new UnsupportedOperationException(); }
        @Override public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url, BidirectionalStream.Callback callback, Executor executor) { throw new UnsupportedOperationException(); }
    }
}
