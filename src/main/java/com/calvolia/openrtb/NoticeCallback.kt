package com.calvolia.openrtb

import android.util.Log
import java.nio.ByteBuffer
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

class NoticeCallback : UrlRequest.Callback() {

    override fun onRedirectReceived(request: UrlRequest?, info: UrlResponseInfo?, newLocationUrl: String?) {
        Log.i("NoticeCallback", "onRedirectReceived method called.")
        // You should call the request.followRedirect() method to continue
        // processing the URL request.
        request?.followRedirect()
    }

    override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
        Log.i("NoticeCallback", "onResponseStarted method called.")
        // The return data will be read into the ByteBuffer.
        request?.read(ByteBuffer.allocateDirect(1024 * 100))
    }

    override fun onReadCompleted(request: UrlRequest?, info: UrlResponseInfo?, byteBuffer: ByteBuffer?) {
        Log.i("NoticeCallback", "onReadCompleted method called.")
        // Clear the ByteBuffer to read any further data from the server
        byteBuffer?.clear()
        request?.read(byteBuffer)
    }

    override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
        Log.i("NoticeCallback", "onSucceeded method called.")
    }

    override fun onFailed(request: UrlRequest?, info: UrlResponseInfo?, error: CronetException?) {
        Log.i("NoticeCallback", "onFailed method called.")
    }
}
