/*
 * Bridges messages that page JavaScript sends through postMessage into native handling. Each
 * message moves to the Activity's UI thread and is parsed for its "type". A click opens a link, a
 * close shuts the screen, and any other type forwards its "data". Every message that parses
 * reaches eventCallback exactly once.
 */
package com.calvolia.openrtb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.chromium.net.CronetEngine
import org.chromium.net.UrlRequest
import org.json.JSONException
import org.json.JSONObject

class WebAppInterface(
    private val context: Context,
    private val cronetEngine: CronetEngine,
    private val debug: Boolean,
    private val eventCallback: (eventType: String, data: String) -> Unit,
    private val closeHandler: (() -> Unit)? = null
) {
    @JavascriptInterface
    fun postMessage(messageJson: String) {
        Log.d("WebView", "Received from JS: $messageJson")

        (context as? Activity)?.runOnUiThread {
            if(debug)
                Toast.makeText(context, "JS Event: $messageJson", Toast.LENGTH_SHORT).show()

            val json: JSONObject
            val type: String
            try {
                json = JSONObject(messageJson)
                type = json.getString("type")
            } catch (e: JSONException) {
                Log.w("WebView", "Dropped a message that is not JSON with a type: $messageJson", e)
                return@runOnUiThread
            }

            when (type) {
                "click" -> {
                    val url = json.optString("url")

                    // A missing "url" gives an empty string, so no browser opens, but the callback
                    // below still fires with that empty value.
                    if (url.isNotBlank()) {
                        openWebpage(url, context)
                    }

                    eventCallback(type, url)
                }
                "close" -> {
                    eventCallback(type, "")

                    // invoke() returns Unit, which is non-null, so finish() runs only when no
                    // closeHandler was supplied.
                    closeHandler?.invoke() ?: (context as? Activity)?.finish()
                }
                else -> {
                    val data = json.optString("data", "")
                    eventCallback(type, data)
                }
            }
        }
    }

    private fun openWebpage(uri: String, context: Context) {
        val correctedUri = if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            "http://$uri"
        } else {
            uri
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(correctedUri))
        context.startActivity(intent)
    }

    private fun sendRequest(url: String) {
        // Ignore the results
        val callback: UrlRequest.Callback = NoticeCallback()
        val executor: Executor = Executors.newSingleThreadExecutor()

        val requestBuilder: UrlRequest.Builder = cronetEngine.newUrlRequestBuilder(
            url,
            callback,
            executor
        )
        requestBuilder.build().start()
    }
}
