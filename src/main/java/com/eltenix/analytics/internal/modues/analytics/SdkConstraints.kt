package com.eltenix.analytics.internal.modues.analytics

object SdkConstraints {
    /** The version name of the analytics SDK, whose version code is 1. */
    const val sdkVersion = "1.0.0"
}
