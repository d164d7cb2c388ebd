/*
 * Drives the OpenRTB ad views under Robolectric: WebViewActivity as an interstitial, and
 * WebViewBanner as a banner on the game's activity. Setup starts the AdTracking activity and gives
 * both classes one listener that records each event as "type:data". Each test plays the page's
 * side by hand: it fires onPageFinished and posts JSON through the "Android" bridge. It then
 * checks the script run, the events, the views and any browser intent.
 */
package com.calvolia.openrtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.brarara.valinta.AdTracking;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OpenRtbTest {
    private static final String BID = "{\"id\":\"bid-1\"}";
    /**
     * This is compared whole against the last script run, so any change in how loadAd gets the bid
     * must change this string too.
     */
    private static final String LOAD_AD = "window.loadAd('eyJpZCI6ImJpZC0xIn0=');";

    private final List<String> events = new ArrayList<>();
    private Activity game;

    @Before
    public void startGame() {
        // Building AdTracking makes it UnityPlayer.currentActivity, which the banner attaches to.
        // Because every test builds it afresh, the null set in
        // withoutUnityActivityTheBannerDoesNothing does not carry over to the next test.
        game = Robolectric.buildActivity(AdTracking.class).setup().get();
        AdEventListener listener = (type, data) -> events.add(type + ":" + data);
        WebViewActivity.setAdListener(listener);
        WebViewBanner.setAdListener(listener);
    }

    @After
    public void destroyBanner() {
        // WebViewBanner is driven by static calls, so a banner left by one test is removed here
        // before the next test builds its activity.
        WebViewBanner.destroyBanner();
    }

    @Test
    public void interstitialLoadsThePageHandsItTheBidAndReportsAClick() {
        WebViewActivity ad = startInterstitial("file:///ad.html");
        WebView page = pageOf(ad);
        ShadowWebView shadowPage = shadowOf(page);
        assertEquals("file:///ad.html", shadowPage.getLastLoadedUrl());

        // No page really loads under Robolectric, so the test calls onPageFinished itself; only
        // after that is the loadAd script expected.
        shadowPage.getWebViewClient().onPageFinished(page, "file:///ad.html");
        assertEquals(LOAD_AD, shadowPage.getLastEvaluatedJavascript());

        post(page, "{\"type\":\"click\",\"url\":\"https://ads.example/landing\"}");
        assertEquals(List.of("click:https://ads.example/landing"), events);
        Intent browser = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://ads.example/landing", browser.getDataString());
    }

    @Test
    public void bannerIsShownOnUnitysActivityAtItsSizeAndGetsTheBid() {
        WebViewBanner.showBanner("file:///banner.html", BID, 320, 50, false);
        WebView banner = game.findViewById(R.id.openrtbBannerWebView);
        float density = game.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // Width and height are given in dp and cast to pixels. At density 1.5, 320 by 50 becomes
        // (int) 480.0 by (int) 75.0, that is 480 by 75.
        assertEquals((int) (320 * density), params.width);
        assertEquals((int) (50 * density), params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());

        ShadowWebView shadowBanner = shadowOf(banner);
        assertEquals("file:///banner.html", shadowBanner.getLastLoadedUrl());
        shadowBanner.getWebViewClient().onPageFinished(banner, "file:///banner.html");
        assertEquals(LOAD_AD, shadowBanner.getLastEvaluatedJavascript());
    }

    @Test
    public void pageCloseFinishesTheInterstitial() {
        WebViewActivity ad = startInterstitial("file:///ad.html");
        post(pageOf(ad), "{\"type\":\"close\"}");
        assertEquals(List.of("close:"), events);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void clickUrlWithoutSchemeGetsHttpAndABlankOneOpensNoBrowser() {
        WebViewActivity ad = startInterstitial("file:///ad.html");
        post(pageOf(ad), "{\"type\":\"click\",\"url\":\"ads.example/landing\"}");
        assertEquals("http://ads.example/landing", shadowOf(ad).getNextStartedActivity().getDataString());

        post(pageOf(ad), "{\"type\":\"click\",\"url\":\" \"}");
        // A blank URL, here a single space, still reports click with " " as data but starts no
        // activity.
        assertNull(shadowOf(ad).getNextStartedActivity());
        assertEquals(List.of("click:ads.example/landing", "click: "), events);
    }

    @Test
    public void messageThatIsNotJsonOrHasNoTypeIsDropped() {
        WebViewActivity ad = startInterstitial("file:///ad.html");
        post(pageOf(ad), "not json");
        post(pageOf(ad), "{\"url\":\"https://ads.example/landing\"}");
        // A message is dropped before any event when it does not parse or has no type, even if it
        // carries a valid url.
        assertEquals(List.of(), events);
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void blankHtmlPathShowsNothing() {
        WebViewActivity ad = startInterstitial(" ");
        assertEquals(0, ((ViewGroup) ad.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void bannerPageCloseHidesTheBanner() {
        WebViewBanner.showBanner("file:///banner.html", BID, 320, 50, false);
        WebView banner = game.findViewById(R.id.openrtbBannerWebView);
        post(banner, "{\"type\":\"close\"}");
        // Closing the banner page reports close and then hidden, in that order; hidden is the same
        // event that hideBanner sends.
        assertEquals(List.of("close:", "hidden:"), events);
        assertEquals(View.GONE, ((View) banner.getParent()).getVisibility());
    }

    @Test
    public void hideBannerHidesItAndDestroyBannerRemovesIt() {
        WebViewBanner.showBanner("file:///banner.html", BID, 320, 50, false);
        View container = (View) game.findViewById(R.id.openrtbBannerWebView).getParent();
        WebViewBanner.hideBanner();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(List.of("hidden:"), events);

        WebViewBanner.destroyBanner();
        assertNull(game.findViewById(R.id.openrtbBannerWebView));
    }

    @Test
    public void withoutUnityActivityTheBannerDoesNothing() {
        // With currentActivity cleared, neither show nor hide adds a view or reports an event.
        UnityPlayer.currentActivity = null;
        WebViewBanner.showBanner("file:///banner.html", BID, 320, 50, false);
        WebViewBanner.hideBanner();
        assertNull(game.findViewById(R.id.openrtbBannerWebView));
        assertEquals(List.of(), events);
    }

    private WebViewActivity startInterstitial(String htmlPath) {
        Intent intent = new Intent(game, WebViewActivity.class).putExtra("html_path", htmlPath).putExtra("bid", BID);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView pageOf(Activity ad) {
        ViewGroup content = ad.findViewById(android.R.id.content);
        // Expects the WebView to be the first child of a ViewGroup that is itself the first child
        // of the content view; changing that nesting breaks this cast.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** The page's message through the "Android" bridge. */
    private static void post(WebView page, String message) {
        ((WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).postMessage(message);
    }
}
