/*
 * Checks how AdTracking reports the device's advertising id. Each test sets the answer that
 * AdvertisingIdClient gives, calls AdTracking, and reads what reached Unity from the log lines
 * tagged "Unity" that UnityPlayer.UnitySendMessage writes. That answer lives in a static field, so
 * every test sets it first. Setting it to null makes getAdvertisingIdInfo throw, as on a device
 * without Play services.
 */
package com.brarara.valinta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void queryForAdIdSendsIdAndFlagToUnity() throws Exception {
        AdvertisingIdClient.setDeviceInfo(new AdvertisingIdClient.Info("ad-id-1", true));
        queryForAdIdAndWait();
        // The message is the id, a comma, then the limit flag: "ad-id-1" and true give
        // "ad-id-1,true", sent to the object and method named in the call.
        assertEquals(List.of("UnitySendMessage AdReceiver.OnAdId(\"ad-id-1,true\")"), unityMessages());
    }

    @Test
    public void adTrackingEnabledReturnsTheLimitFlag() throws Exception {
        AdvertisingIdClient.setDeviceInfo(new AdvertisingIdClient.Info("ad-id-1", false));
        assertEquals(Boolean.FALSE, AdTracking.adTrackingEnabled(context));
    }

    @Test
    public void withoutPlayServicesUnityGetsNothingAndTheFlagIsNull() throws Exception {
        AdvertisingIdClient.setDeviceInfo(null);
        queryForAdIdAndWait();
        assertEquals(List.of(), unityMessages());
        assertNull(AdTracking.adTrackingEnabled(context));
    }

    /** Calls QueryForAdId and joins, bounded, the thread that it starts. */
    private void queryForAdIdAndWait() throws InterruptedException {
        // Threads that already exist here are skipped below. Any thread that appeared since is
        // joined for at most 5000 ms each, and a thread that has already ended is simply not
        // listed.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AdTracking.QueryForAdId(context, "AdReceiver", "OnAdId");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(5000);
            }
        }
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
