/*
 * Shows an HTML ad full screen in a WebView, passes it a bid and relays its events to a shared
 * listener. onCreate reads the "html_path", "bid" and "debug" extras and finishes at once when the
 * path is blank. Otherwise it builds the WebView, exposes a WebAppInterface to JavaScript as
 * "Android" and loads the page. When loading finishes, the bid is pushed into window.loadAd.
 * setAdListener must be called before the page posts any event, because the callback reads the
 * lateinit listener. Back navigation is blocked on both the old and the new back APIs.
 */
package com.calvolia.openrtb

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.window.OnBackInvokedDispatcher
import org.chromium.net.CronetEngine

class WebViewActivity : Activity() {
    private val TAG = "OpenRtb"
    private lateinit var webView: WebView
    private var burl: String? = null
    private var nurl: String? = null
    private var debug: Boolean = false
    private var cronetEngine: CronetEngine? = null

    companion object
    {
        // Static and process-wide, so the latest setAdListener call decides who receives events
        // from every instance of this Activity.
        @JvmStatic
        lateinit var listener: AdEventListener

        @JvmStatic
        fun setAdListener(adListener: AdEventListener) {
            listener = adListener
        }
    }

    fun sendBidToJs(bid: String) {
        // Base64 with NO_WRAP yields one line of letters, digits, '+', '/' and '=', so a bid
        // holding quotes or line breaks cannot end the single-quoted JavaScript string early; the
        // page receives the encoded form.
        val b64BidMessage = Base64.encodeToString(bid.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        webView.evaluateJavascript("window.loadAd('${b64BidMessage}');", null)
        Log.i(TAG, "Sent bid to webview.")
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept in the field so onDestroy can shut the engine down even when onCreate finishes
        // early below.
        val cronetEngine = CronetEngine.Builder(this).build().also { this.cronetEngine = it }
        handleBackDispatcher()

        val htmlPath = intent.getStringExtra("html_path") ?: ""
        Log.i(TAG,"Received html_path from intent: $htmlPath")

        val bid = intent.getStringExtra("bid") ?: ""
        Log.i(TAG,"Received bid from intent: $bid")

        debug = intent.getBooleanExtra("debug", false)

        if (htmlPath.isBlank()) {
            finish()
            return
        }

        val container = FrameLayout(this)
        webView = WebView(this)
        container.addView(webView)
        setContentView(container)

        enterImmersiveMode()

        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.mediaPlaybackRequiresUserGesture = false

        webView.webViewClient = object : WebViewClient(){

            // Returning true after loading the URL here keeps every link inside this view. Each
            // such load ends in onPageFinished, so the bid is sent again for every page shown.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Keep every navigation inside this WebView
                if (view != null && url != null)
                    view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                sendBidToJs(bid)
            }
        }

        webView.addJavascriptInterface(
            WebAppInterface(
                context = this,
                cronetEngine = cronetEngine,
                debug = debug,
                eventCallback = { eventType, data ->
                    listener.OnAdEventReceived(eventType, data)
                }
            ),
            "Android"
        )

        webView.loadUrl(htmlPath)
        Log.i(TAG,"Loaded webview from $htmlPath")
    }

    override fun onDestroy() {
        // Clean up the WebView
        if (::webView.isInitialized)
            webView.destroy()
        cronetEngine?.shutdown()

        super.onDestroy()
    }



    /**
     * Left empty without calling super, so the back key does nothing on versions that deliver it
     * here.
     */
    override fun onBackPressed() {
        // Disable the default back press action
    }

    private fun enterImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+
            val controller: WindowInsetsController? = window.insetsController
            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars())
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Android 10 and below
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    private fun handleBackDispatcher() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later this empty callback receives the back event, so back again
            // does nothing.
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                // do nothing (prevent system back)
            }
        }
    }
}
