/*
 * Supplies app and SDK metadata for analytics, read from the Android PackageManager and fixed
 * values. Each getter queries again on every access and caches nothing. Lookups that fail fall
 * back to the companion defaults: 0 for the version code and an empty string for text.
 */
package com.eltenix.analytics.internal.platform.repository.android

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.eltenix.analytics.internal.modues.analytics.SdkConstraints

class AndroidApplication(private val context: Context) {

    val installSource: String
        get() {
            // From API 30 the initiating package comes from getInstallSourceInfo, while older
            // releases use getInstallerPackageName; a null result from either becomes an empty
            // string.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                packageManager.getInstallSourceInfo(context.packageName).initiatingPackageName
                    ?: DEFAULT_INSTALL_SOURCE
            } else {
                @Suppress("DEPRECATION")
                packageManager.getInstallerPackageName(context.packageName) ?: DEFAULT_INSTALL_SOURCE
            }
        }

    val packageName: String
        get() {
            return context.packageName
        }

    val platformEngine: String
        get() = "Unity"

    val sdkVersionName: String
        get() {
            return SdkConstraints.sdkVersion
        }

    val versionCode: Long
        get() {
            try {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                @Suppress("DEPRECATION")
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                return DEFAULT_VERSION_CODE
            }
        }

    val versionName: String
        get() {
            try {
                return packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                return DEFAULT_VERSION_NAME
            } catch (e: IllegalStateException) {
                return DEFAULT_VERSION_NAME
            }
        }

    val sdkVersionCode: Long
        get() {
            // Always 1, whatever sdkVersionName reports.
            return 1
        }

    private val packageManager: PackageManager
        get() {
            // Read from the context on every access.
            return context.packageManager
        }

    companion object {
        private const val DEFAULT_VERSION_CODE = 0L
        private const val DEFAULT_VERSION_NAME = ""
        private const val DEFAULT_INSTALL_SOURCE = ""
    }
}
