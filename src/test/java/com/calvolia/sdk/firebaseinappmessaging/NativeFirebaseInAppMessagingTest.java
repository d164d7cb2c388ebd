/*
 * Checks how NativeFirebaseInAppMessaging relays Firebase In-App Messaging to Unity's
 * BBFirebaseInAppMessagingService object, read back as the log lines that UnityPlayer writes.
 * FirebaseInAppMessaging is one shared instance whose campaigns, flags and shown message outlive a
 * test. So setup adds the level_up campaign again, turns data collection on and suppression off,
 * and calls initialize each time.
 */
package com.calvolia.sdk.firebaseinappmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarara.valinta.AdTracking;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeFirebaseInAppMessagingTest {
    private static final String SERVICE = "UnitySendMessage BBFirebaseInAppMessagingService.";
    private static final String DATA = "{\"level\":\"3\",\"offer\":\"gems\"}";

    @Before
    public void initialize() {
        Robolectric.buildActivity(AdTracking.class).setup();
        // A LinkedHashMap keeps level ahead of offer, which is the key order written in DATA.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("level", "3");
        data.put("offer", "gems");
        FirebaseInAppMessaging.getInstance().addCampaign("level_up", data);
        NativeFirebaseInAppMessaging.setAutomaticDataCollectionEnabled(true);
        NativeFirebaseInAppMessaging.setMessagesSuppressed(false);
        NativeFirebaseInAppMessaging.initialize();
    }

    @Test
    public void initializeTellsUnity() {
        assertEquals(List.of(SERVICE + "OnInitializeSucceeded(\"\")"), unityMessages());
    }

    @Test
    public void impressionSendsTheCustomDataAsJson() {
        // Clearing the log drops the initialize line, so only what the trigger sends is looked
        // for.
        ShadowLog.clear();
        NativeFirebaseInAppMessaging.triggerEvent("level_up");
        assertTrue(unityMessages().contains(SERVICE + "OnMessageReceived(\"" + DATA + "\")"));
    }

    @Test
    public void clickSendsTheSameJson() {
        // A click reaches listeners only once a message has been shown, so the trigger must come
        // first. The log is cleared in between to keep the impression line out.
        NativeFirebaseInAppMessaging.triggerEvent("level_up");
        ShadowLog.clear();
        FirebaseInAppMessaging.getInstance().clickShownMessage();
        assertTrue(unityMessages().contains(SERVICE + "OnMessageReceivedAfterClicked(\"" + DATA + "\")"));
    }

    @Test
    public void suppressedMessagesAndDataCollectionOffShowNothing() {
        ShadowLog.clear();
        NativeFirebaseInAppMessaging.setMessagesSuppressed(true);
        NativeFirebaseInAppMessaging.triggerEvent("level_up");
        // Suppression is lifted before data collection is turned off, so the second trigger is
        // blocked by the collection flag alone.
        NativeFirebaseInAppMessaging.setMessagesSuppressed(false);
        NativeFirebaseInAppMessaging.setAutomaticDataCollectionEnabled(false);
        NativeFirebaseInAppMessaging.triggerEvent("level_up");
        assertEquals(List.of(), unityMessages());
    }

    @Test
    public void withoutUnityActivityNothingIsSent() {
        UnityPlayer.currentActivity = null;
        ShadowLog.clear();
        NativeFirebaseInAppMessaging.triggerEvent("level_up");
        FirebaseInAppMessaging.getInstance().clickShownMessage();
        assertEquals(List.of(), unityMessages());
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
