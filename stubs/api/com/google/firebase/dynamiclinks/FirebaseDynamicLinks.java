// Stand-in for Firebase Dynamic Links: no link service here, so the link is the intent's own data URI
// (a finished task; its result is null when the intent has no data).
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        PendingDynamicLinkData data = intent == null || intent.getData() == null
                ? null : new PendingDynamicLinkData(intent.getData());
        return new Task<>(data, null);
    }
}
