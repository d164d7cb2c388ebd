/*
 * Runs the whole path through the game's Android side in one test and prints each result rather
 * than asserting it. The path goes through launch, the ad-id query, an OpenRTB banner and
 * interstitial, in-app messaging, and then the app facts. The game is built first so that it is
 * UnityPlayer.currentActivity for the banner and for every Unity message.
 */
package com.mivito.DrivingSchoolParking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarara.valinta.AdTracking;
import com.calvolia.openrtb.AdEventListener;
import com.calvolia.openrtb.WebAppInterface;
import com.calvolia.openrtb.WebViewActivity;
import com.calvolia.openrtb.WebViewBanner;
import com.calvolia.sdk.firebaseinappmessaging.NativeFirebaseInAppMessaging;
import com.eltenix.analytics.internal.platform.repository.android.AndroidApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: plays the host's part (Android's launcher, the device, the ad page, Firebase, the
 * store) and makes the calls that Unity's scripts make. Run alone: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Sends every log line to standard output, including the Unity lines that UnitySendMessage
        // writes, so the messages to Unity show in the run's output.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();

        // The launcher starts the activity that the manifest names
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up from the launch intent's component name; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Activity game = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + game.getClass().getName());

        // Ad id: the device's id, then Unity's two calls
        AdvertisingIdClient.setDeviceInfo(new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false));
        AdTracking.QueryForAdId(game, "AdIdReceiver", "OnAdIdReceived");
        // Polls until a Unity line appears, at most 100 times 50 ms, about 5 seconds; if none
        // comes, the run goes on without one.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
            Thread.sleep(50);
        }
        System.out.println("adTrackingEnabled: " + AdTracking.adTrackingEnabled(game));

        // OpenRTB banner over the game, its page clicked and closed
        AdEventListener listener = (type, data) -> System.out.println("AdEventListener got (" + type + ", " + data + ")");
        WebViewBanner.setAdListener(listener);
        WebViewBanner.showBanner("file:///android_asset/banner.html", "{\"id\":\"banner-bid\"}", 320, 50, false);
        WebView banner = game.findViewById(com.calvolia.openrtb.R.id.openrtbBannerWebView);
        // The close message already hides the banner, as OpenRtbTest checks, so hideBanner below
        // is called on a hidden banner before destroyBanner removes it.
        playPage(banner, "{\"type\":\"click\",\"url\":\"https://example.com/banner\"}", "{\"type\":\"close\"}");
        printBrowser(game);
        WebViewBanner.hideBanner();
        WebViewBanner.destroyBanner();

        // OpenRTB interstitial, started the way Unity starts it
        WebViewActivity.setAdListener(listener);
        // Under Robolectric, startActivity only records the intent; the next line takes it back
        // and builds the WebViewActivity from it, extras included.
        game.startActivity(new Intent(game, WebViewActivity.class)
                .putExtra("html_path", "file:///android_asset/interstitial.html")
                .putExtra("bid", "{\"id\":\"interstitial-bid\"}")
                .putExtra("debug", true));
        Activity ad = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        playPage(page, "{\"type\":\"click\",\"url\":\"example.com/landing\"}",
                "{\"type\":\"reward\",\"data\":\"10 coins\"}", "{\"type\":\"close\"}");
        printBrowser(ad);
        System.out.println("Interstitial finished: " + ad.isFinishing());

        // Firebase In-App Messaging: a campaign, Unity's calls, a click, then suppressed
        Map<String, String> data = new LinkedHashMap<>();
        data.put("reward", "coins");
        data.put("amount", "100");
        FirebaseInAppMessaging.getInstance().addCampaign("level_complete", data);
        NativeFirebaseInAppMessaging.initialize();
        // initialize comes before the trigger, the order the tests' setup also keeps. The click
        // then goes to the message that this trigger showed.
        NativeFirebaseInAppMessaging.triggerEvent("level_complete");
        FirebaseInAppMessaging.getInstance().clickShownMessage();
        NativeFirebaseInAppMessaging.setMessagesSuppressed(true);
        NativeFirebaseInAppMessaging.triggerEvent("level_complete");

        // App facts for analytics, installed from a store
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        AndroidApplication facts = new AndroidApplication(app);
        System.out.println("packageName=" + facts.getPackageName() + " versionCode=" + facts.getVersionCode()
                + " versionName=" + facts.getVersionName() + " installSource=" + facts.getInstallSource()
                + " platformEngine=" + facts.getPlatformEngine() + " sdkVersionName=" + facts.getSdkVersionName()
                + " sdkVersionCode=" + facts.getSdkVersionCode());
    }

    /** The ad page: loaded, then its messages through the "Android" bridge. */
    private static void playPage(WebView webView, String... messages) {
        ShadowWebView page = shadowOf(webView);
        // onPageFinished is called by hand with the URL last loaded, since no page really loads;
        // this is what makes the WebView run its loadAd script.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        System.out.println("Page ran: " + page.getLastEvaluatedJavascript());
        // Messages go straight to the "Android" bridge object in the order given, as the page's
        // script would post them.
        for (String message : messages) {
            ((WebAppInterface) page.getJavascriptInterface("Android")).postMessage(message);
        }
    }

    private static void printBrowser(Activity activity) {
        // getNextStartedActivity gives null when nothing was started, and then getData throws
        // NullPointerException.
        System.out.println("Browser opened: " + shadowOf(activity).getNextStartedActivity().getData());
    }
}
