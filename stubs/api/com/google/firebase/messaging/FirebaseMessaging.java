// Stand-in for Firebase Cloud Messaging: there is no messaging service here, so asking for the
// registration token gives a failed task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return new Task<>(null, new IllegalStateException("no messaging service"));
    }
}
