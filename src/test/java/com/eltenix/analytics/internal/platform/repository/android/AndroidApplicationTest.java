/*
 * Checks the app facts that AndroidApplication reports for analytics against the build's
 * BuildConfig values and the fixed engine and SDK values. It also checks the defaults it falls
 * back to when the package manager has no answer.
 */
package com.eltenix.analytics.internal.platform.repository.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;

import com.mivito.DrivingSchoolParking.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidApplicationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void reportsTheAppsFacts() {
        AndroidApplication facts = new AndroidApplication(app);
        assertEquals(BuildConfig.APPLICATION_ID, facts.getPackageName());
        assertEquals(BuildConfig.VERSION_CODE, facts.getVersionCode());
        assertEquals(BuildConfig.VERSION_NAME, facts.getVersionName());
        assertEquals("Unity", facts.getPlatformEngine());
        assertEquals("1.0.0", facts.getSdkVersionName());
        assertEquals(1L, facts.getSdkVersionCode());
    }

    @Test
    public void installSourceIsTheInstallingStore() {
        // Both package names passed to the package manager's install info are the store's, and the
        // reported source must equal that name.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        assertEquals("com.android.vending", new AndroidApplication(app).getInstallSource());
    }

    @Test
    public void fallsBackToDefaults() {
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, null);
        assertEquals("", new AndroidApplication(app).getInstallSource());

        // Only the package name is overridden, so the app's package manager is asked about a
        // package it does not know; version code 0 and version name "" must come back.
        AndroidApplication unknown = new AndroidApplication(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.unknown";
            }
        });
        assertEquals(0L, unknown.getVersionCode());
        assertEquals("", unknown.getVersionName());
    }
}
