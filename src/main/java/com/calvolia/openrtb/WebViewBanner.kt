/*
 * Shows an HTML ad banner in a WebView laid over the Unity activity, hands a bid to the page and
 * passes page events on to a listener. All state lives in the companion object: one container,
 * WebView and Cronet engine, built on first show and reused by later shows. Every public entry
 * point posts its work to the UI thread. showBanner attaches and sizes the view, sets up the
 * "Android" JavaScript bridge and loads the page; when the page finishes loading, the bid goes in
 * through window.loadAd. hideBanner only hides the container, while destroyBanner tears down the
 * WebView and detaches the container so the next show rebuilds both.
 */
package com.calvolia.openrtb

import android.graphics.Color
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.unity3d.player.UnityPlayer
import org.chromium.net.CronetEngine

class WebViewBanner {
    companion object {
        private const val TAG = "OpenRtbBanner"
        /**
         * container and webView are set together in showBanner and cleared together in
         * destroyBannerInternal; cronetEngine is never cleared, so it outlives a destroy.
         */
        private var container: RelativeLayout? = null
        private var webView: WebView? = null
        private var cronetEngine: CronetEngine? = null
        /**
         * Receives the bridge's page events and the "hidden" event that hideBannerInternal sends.
         */
        internal var listener: AdEventListener? = null

        @JvmStatic
        fun setAdListener(adListener: AdEventListener) {
            listener = adListener
        }

        @JvmStatic
        fun showBanner(
            htmlPath: String,
            bid: String,
            widthDp: Int,
            heightDp: Int,
            debug: Boolean = false,
        ) {
            val activity = UnityPlayer.currentActivity ?: return
            activity.runOnUiThread {
                // The activity is read again inside the runnable because it may have changed or
                // become null before the UI thread runs it.
                val activity = UnityPlayer.currentActivity ?: return@runOnUiThread
                if (cronetEngine == null) {
                    cronetEngine = CronetEngine.Builder(activity).build()
                }

                if (container == null) {
                    container =
                        LayoutInflater.from(activity).inflate(R.layout.bannerlayout, null) as RelativeLayout
                }
                if (webView == null) {
                    // The WebView is only looked up in the container, so after a destroy a fresh
                    // inflate gives a fresh pair.
                    webView = container?.findViewById(R.id.openrtbBannerWebView)
                }

                val bannerContainer = container ?: return@runOnUiThread
                val bannerWebView = webView ?: return@runOnUiThread

                configureWebViewIfNeeded(bannerWebView)

                // For example, 320 dp at density 2.75 gives 880 px.
                val widthPx = dpToPx(widthDp)
                val heightPx = dpToPx(heightDp)
                val bannerParams = RelativeLayout.LayoutParams(widthPx, heightPx).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                }
                bannerWebView.layoutParams = bannerParams

                // Clearing first keeps the WebView as the container's only child when showBanner
                // runs again.
                bannerContainer.removeAllViews()
                bannerContainer.addView(bannerWebView)

                // The container is attached to the activity only once; after destroyBannerInternal
                // detaches it, its parent is null again.
                if (bannerContainer.parent == null) {
                    activity.addContentView(
                        bannerContainer,
                        RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                        ),
                    )
                }

                bannerContainer.visibility = View.VISIBLE
                bannerContainer.bringToFront()

                // The client is replaced on each show, so onPageFinished sends the bid from the
                // latest call.
                bannerWebView.webViewClient = object : WebViewClient() {
                    // Hands the bid to the page once it has loaded
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        sendBidToJs(bid)
                    }
                }
                // Removing first replaces the bridge from any earlier show with one that holds the
                // current activity, debug flag and callbacks.
                bannerWebView.removeJavascriptInterface("Android")
                bannerWebView.addJavascriptInterface(
                    WebAppInterface(
                        activity,
                        cronetEngine!!,
                        debug,
                        { type, data -> listener?.OnAdEventReceived(type, data) },
                        { hideBannerInternal(true) },
                    ),
                    "Android",
                )

                Log.i(TAG, "Loading banner from $htmlPath")
                bannerWebView.loadUrl(htmlPath)
            }
        }

        @JvmStatic
        fun hideBanner() {
            val activity = UnityPlayer.currentActivity ?: return
            activity.runOnUiThread {
                hideBannerInternal(true)
            }
        }

        @JvmStatic
        fun destroyBanner() {
            val activity = UnityPlayer.currentActivity ?: return
            activity.runOnUiThread {
                destroyBannerInternal()
            }
        }

        internal fun sendBidToJs(bid: String) {
            // Base64 with NO_WRAP uses only letters, digits, '+', '/' and '=', so the bid can sit
            // inside the single-quoted JavaScript literal without escaping.
            val base64Bid = Base64.encodeToString(bid.toByteArray(), Base64.NO_WRAP)
            webView?.evaluateJavascript("window.loadAd('$base64Bid');", null)
            Log.i(TAG, "Sent banner bid to webview.")
        }

        /**
         * Every caller shown here passes true.
         */
        internal fun hideBannerInternal(notifyListener: Boolean) {
            container?.visibility = View.GONE
            if (notifyListener) {
                listener?.OnAdEventReceived("hidden", "")
            }
        }

        internal fun destroyBannerInternal() {
            container?.visibility = View.GONE

            // The bridge is removed and loading stopped before destroy(), and the field is nulled
            // so showBanner builds a new view.
            webView?.removeJavascriptInterface("Android")
            webView?.stopLoading()
            webView?.destroy()
            webView = null

            container?.removeAllViews()
            (container?.parent as? ViewGroup)?.removeView(container)
            container = null
        }

        private fun configureWebViewIfNeeded(bannerWebView: WebView) {
            // javaScriptEnabled marks a WebView as already configured; a newly inflated one fails
            // this check and is set up once.
            if (bannerWebView.settings.javaScriptEnabled) {
                return
            }

            bannerWebView.setBackgroundColor(Color.TRANSPARENT)
            bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            bannerWebView.isVerticalScrollBarEnabled = false
            bannerWebView.isHorizontalScrollBarEnabled = false
            bannerWebView.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                allowFileAccess = true
                allowContentAccess = true
                mediaPlaybackRequiresUserGesture = false
                builtInZoomControls = false
                displayZoomControls = false
            }
        }

        private fun dpToPx(valueDp: Int): Int {
            // Density falls back to 1 without an activity, and the result is truncated: 50 dp ×
            // 2.625 = 131.25 gives 131.
            val density = UnityPlayer.currentActivity?.resources?.displayMetrics?.density ?: 1f
            return (valueDp * density).toInt()
        }
    }
}
