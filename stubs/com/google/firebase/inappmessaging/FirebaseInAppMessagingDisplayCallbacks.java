// Stand-in for Firebase In-App Messaging's display callbacks (see FirebaseInAppMessaging).
package com.google.firebase.inappmessaging;

public interface FirebaseInAppMessagingDisplayCallbacks {
}
