/*
 * Bridges Firebase In-App Messaging to a Unity game object. Static methods called from Unity
 * configure the Firebase singleton and fire triggers. One shared instance, created and registered
 * by initialize, receives impression and click callbacks. Each callback copies the message's
 * string data into a JSON object and sends it as text to a named Unity method, with impressions
 * and clicks going to different methods. initialize must run before any events can reach Unity,
 * because nothing else here registers the listeners.
 */
package com.calvolia.sdk.firebaseinappmessaging;

import android.util.Log;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeFirebaseInAppMessaging implements FirebaseInAppMessagingClickListener,
        FirebaseInAppMessagingImpressionListener,
        FirebaseInAppMessagingDisplay {

    /**
     * The single listener instance stays null until the first initialize call, and that null check
     * is what stops repeated calls from registering it twice.
     */
    private static NativeFirebaseInAppMessaging instance = null;
    private static final String TAG = "FirebaseInAppMessagingService";
    /**
     * Every UnitySendMessage here targets this game object, so the method-name constants below
     * must match methods on that object.
     */
    private static final String UNITY_GAME_OBJECT = "BBFirebaseInAppMessagingService";
    private static final String UNITY_ON_INITIALIZE_SUCCEEDED = "OnInitializeSucceeded";
    private static final String UNITY_ON_MESSAGE_RECEIVED = "OnMessageReceived";
    private static final String UNITY_ON_MESSAGE_RECEIVED_AFTER_CLICKED = "OnMessageReceivedAfterClicked";

    public static void initialize() {
        Log.d(TAG, "Initialize");

        // One object handles both clicks and impressions. It is registered on the first call only,
        // so Unity gets every event once however often initialize is called.
        if (instance == null) {
            instance = new NativeFirebaseInAppMessaging();
            FirebaseInAppMessaging.getInstance().addClickListener(instance);
            FirebaseInAppMessaging.getInstance().addImpressionListener(instance);
        }

        // This is sent on every call, not only the first, so Unity gets a success callback even
        // when the listeners were already registered.
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_ON_INITIALIZE_SUCCEEDED, "");
    }

    public static void setAutomaticDataCollectionEnabled(boolean enabled) {
        Log.d(TAG, "SetAutomaticDataCollectionEnabled set: " + enabled);

        FirebaseInAppMessaging.getInstance().setAutomaticDataCollectionEnabled(enabled);
    }

    public static void setMessagesSuppressed(boolean suppressed) {
        Log.d(TAG, "SetMessagesSuppressed set: " + suppressed);

        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(suppressed);
    }

    public static void triggerEvent(String triggerEventName) {
        Log.d(TAG, "TriggerEvent triggerEventName: " + triggerEventName);

        // The name is passed to Firebase unchanged, and any impression that follows comes back
        // through impressionDetected.
        FirebaseInAppMessaging.getInstance().triggerEvent(triggerEventName);
    }

    // FirebaseInAppMessagingDisplay
    @Override
    public void displayMessage(InAppMessage inAppMessage, FirebaseInAppMessagingDisplayCallbacks displayCallbacks) {
        // This only logs, and the message and display callbacks are left untouched here.
        Log.d(TAG, "DisplayMessage");
    }

    // FirebaseInAppMessagingImpressionListener
    @Override
    public void impressionDetected(InAppMessage inAppMessage) {
        Log.d(TAG, "ImpressionDetected");

        // The payload is built only from the message's custom key/value data, and other message
        // fields are not sent. For example, data with level mapped to 3 becomes {"level":"3"}, and
        // empty data gives "{}".
        Iterator<Map.Entry<String, String>> iterator = inAppMessage.getData().entrySet().iterator();

        JSONObject transportData = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            try {
                transportData.put(next.getKey(), next.getValue());
            } catch (JSONException e) {
                Log.e(TAG, "Failed to construct transport JSON", e);
                // A failed put drops the whole event, so Unity receives nothing rather than a
                // partial object.
                return;
            }
        }

        // When Unity has no current activity the send is skipped, so events arriving then are
        // logged and lost, not queued.
        if (UnityPlayer.currentActivity != null) {
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_ON_MESSAGE_RECEIVED, transportData.toString());
        } else {
            Log.i(TAG, "No Unity Activity detected, skipping UnitySendMessage");
        }
    }

    // FirebaseInAppMessagingClickListener
    @Override
    public void messageClicked(InAppMessage inAppMessage, Action action) {
        Log.d(TAG, "MessageClicked NativeFirebaseInAppMessaging");

        // This uses the same conversion as impressionDetected. The clicked Action is not put into
        // the payload, so Unity cannot tell from this data which action was taken.
        Iterator<Map.Entry<String, String>> iterator = inAppMessage.getData().entrySet().iterator();

        JSONObject transportData = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            try {
                transportData.put(next.getKey(), next.getValue());
            } catch (JSONException e) {
                Log.e(TAG, "Failed to construct transport JSON", e);
                return;
            }
        }

        if (UnityPlayer.currentActivity != null) {
            // Clicks go to a separate Unity method, so Unity tells a click from an impression by
            // which callback runs, not by the payload.
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_ON_MESSAGE_RECEIVED_AFTER_CLICKED, transportData.toString());
        } else {
            Log.i(TAG, "No Unity Activity detected, skipping UnitySendMessage");
        }
    }
}
