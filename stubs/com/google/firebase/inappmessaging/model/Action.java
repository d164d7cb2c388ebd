// Stand-in for Firebase In-App Messaging's clicked action (see FirebaseInAppMessaging).
package com.google.firebase.inappmessaging.model;

public class Action {
}
