/*
 * Checks that the launcher intent declared in the manifest opens AdTracking, and that once built,
 * that activity is UnityPlayer.currentActivity.
 */
package com.mivito.DrivingSchoolParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brarara.valinta.AdTracking;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void launchIntentStartsTheGameActivity() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With no launcher entry, getLaunchIntentForPackage gives null and this line throws.
        assertEquals(AdTracking.class.getName(), launch.getComponent().getClassName());

        Activity game = Robolectric.buildActivity(AdTracking.class, launch).setup().get();
        assertSame(game, UnityPlayer.currentActivity);
    }
}
