/*
 * Reads the device's advertising ID and limit-ad-tracking flag from Google Play services and
 * passes them to Unity. QueryForAdId does the lookup on a background thread and, if an ID comes
 * back, calls finished, which sends one comma-joined string to a named GameObject method.
 * adTrackingEnabled fetches only the flag, synchronously.
 */
package com.brarara.valinta;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;

public class AdTracking extends UnityPlayerActivity {

    public static void QueryForAdId(final Context context, final String gameObject, final String callbackMethod) {

        // The Play services lookup blocks, so it runs on its own thread and QueryForAdId returns
        // before any result exists.
        new Thread(new Runnable() {
            volatile boolean running = true;
            String adId;
            Boolean limitAdTrackingEnabled;

            @Override
            public void run() {
                // Nothing clears running before this check, so the branch always runs once and no
                // retry follows.
                if (running) {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                        adId = adInfo.getId();
                        limitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                    } catch (Exception e) {
                        // Any failure leaves adId null, so Unity gets no message.
                        e.printStackTrace();
                    }

                    // update Unity when ad id is found
                    if (adId != null && !adId.isEmpty()) {
                        finished(adId, limitAdTrackingEnabled, gameObject, callbackMethod);
                        running = false;
                    }
                }
            }
        }).start();
    }

    public static Boolean adTrackingEnabled(Context context)
            throws IllegalStateException, GooglePlayServicesRepairableException {
        // Stays null if either caught exception occurs, making the method return null; otherwise
        // true means the user limited tracking.
        AdvertisingIdClient.Info adInfo = null;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException exception) {
            Log.d("IOException", "Google play services not supported on this device");
        } catch (GooglePlayServicesNotAvailableException exception) {
            Log.d("GPSException", "Google play services not available");
        }

        // check if user has opted out of tracking
        return adInfo != null ? adInfo.isLimitAdTrackingEnabled() : null;
    }

    public static void finished(String adId, boolean limitAdTrackingEnabled, String gameObject, String callbackMethod) {
        Log.i("UNITY", "Arvot -> s: " + adId + " b: " + limitAdTrackingEnabled);
        // For example, an ID with tracking limited is sent as that ID followed by ",true".
        UnityPlayer.UnitySendMessage(gameObject, callbackMethod, adId + "," + (limitAdTrackingEnabled ? "true" : "false"));
    }
}
