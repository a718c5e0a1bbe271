package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service base (the push service is not rebuilt here):
 * the app's subclass hears each message the push server sends through onMessageReceived and each
 * new registration token through onNewToken. Nothing binds to it.
 */
public class FirebaseMessagingService extends Service {

    /** A message from the push server; the base class does nothing with it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** A new registration token; the base class does nothing with it. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
