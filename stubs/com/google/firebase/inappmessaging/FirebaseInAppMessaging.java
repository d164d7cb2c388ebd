// Small working replacement for Firebase In-App Messaging (not served). It keeps the listeners and
// the two flags; triggerEvent shows the campaign for that event, if there is one, while data
// collection is on and messages are not suppressed, by telling the impression listeners. The
// campaigns and the click on the shown message come from the host's part.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();

    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingImpressionListener> impressionListeners = new ArrayList<>();
    private final Map<String, InAppMessage> campaigns = new HashMap<>();
    private boolean automaticDataCollectionEnabled = true;
    private boolean messagesSuppressed;
    private InAppMessage shownMessage;

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void addImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        impressionListeners.add(listener);
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        automaticDataCollectionEnabled = enabled;
    }

    public void setMessagesSuppressed(boolean suppressed) {
        messagesSuppressed = suppressed;
    }

    public void triggerEvent(String eventName) {
        InAppMessage message = campaigns.get(eventName);
        if (message == null || !automaticDataCollectionEnabled || messagesSuppressed) {
            return;
        }
        shownMessage = message;
        for (FirebaseInAppMessagingImpressionListener listener : impressionListeners) {
            listener.impressionDetected(message);
        }
    }

    /** The host's part: a campaign shown on the trigger event, with its custom data. */
    public void addCampaign(String triggerEvent, Map<String, String> data) {
        campaigns.put(triggerEvent, new InAppMessage(data));
    }

    /** The host's part: the user clicks the message shown last. */
    public void clickShownMessage() {
        if (shownMessage == null) {
            return;
        }
        for (FirebaseInAppMessagingClickListener listener : clickListeners) {
            listener.messageClicked(shownMessage, new Action());
        }
    }
}
