package com.calvolia.openrtb

/** Receives the ad page's events; Unity implements it (AndroidJavaProxy). */
interface AdEventListener {
    fun OnAdEventReceived(eventType: String, data: String)
}
