// Stand-in for Firebase In-App Messaging's message: a campaign's custom data (see
// FirebaseInAppMessaging).
package com.google.firebase.inappmessaging.model;

import java.util.Map;

public class InAppMessage {
    private final Map<String, String> data;

    public InAppMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
