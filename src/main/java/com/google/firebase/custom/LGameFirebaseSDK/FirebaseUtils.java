/*
 * Static bridge from a Unity game to Firebase. InitFirebaseAnalytics must run first: it stores the
 * analytics instance in a shared static field, and each logging method returns without doing
 * anything while that field is null. Dynamic-link and messaging-token results come back
 * asynchronously. They are passed to the Unity object "RootScripts" through UnitySendMessage, not
 * returned to the caller.
 */
package com.google.firebase.custom.LGameFirebaseSDK;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

public class FirebaseUtils {

    /**
     * Null until InitFirebaseAnalytics succeeds, and reset to null if it fails, which turns every
     * logging call into a no-op.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    private static final String TAG = "FirebaseUtils";

    public static void InitFirebaseAnalytics(Activity currentActivity){
        try
        {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(currentActivity);
        }
        catch (Exception ex)
        {
            // Was not able to configure firebase analytics.
            mFirebaseAnalytics = null;
        }
    }

    public static void InitDynamicLinks(final Activity currentActivity){
        // Reads any pending link from the activity's launch intent. The listeners are registered
        // against the activity, so their lifetime follows that activity.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(currentActivity.getIntent())
                .addOnSuccessListener(currentActivity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                // Sends the resolved link;
                                // nothing is sent when no link is found.
                                UnityPlayer.UnitySendMessage("RootScripts", "FirebaseDynamicLink", deepLink.toString());
                            }
                        }
                    }
                })
                .addOnFailureListener(currentActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("firebaseerror", "getDynamicLink:onFailure", e);
                    }
                });
    }

    public static void GetFirebaseToken()
    {
        // The caller gets nothing back directly. Unity's AndroidOnFirebaseToken receives the
        // token, or an empty string when the fetch fails.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());

                            // Sends an empty string so the Unity side still gets an answer on
                            // failure rather than waiting forever.
                            UnityPlayer.UnitySendMessage("RootScripts", "AndroidOnFirebaseToken", "");
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Log the token
                        String msg = "FCM Token :"+ token;
                        Log.d(TAG, msg);

                        UnityPlayer.UnitySendMessage("RootScripts",  "AndroidOnFirebaseToken", token);
                    }
                });
    }
    /**
     * A string parameter is added only when a key name is given, and "value" is added only when
     * nonzero. For example, ("level_up", "level", "5", 0) logs {level: "5"}, so a real value of 0
     * can't be recorded.
     */
    public static void LogFirebaseEvent(String eventName, String param_KeyName, String param_Text, long param_LONG) {
        if (mFirebaseAnalytics == null)
        {

            return;
        }

        Bundle params = new Bundle();
        if (!param_KeyName.equals("")) {
            params.putString(param_KeyName, param_Text);
        }

        if(param_LONG != 0) {
            params.putLong("value", param_LONG);
        }

        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Maps its arguments onto the standard purchase parameters, leaving out any string that is
     * null or empty. For example, ("", 4.99, null, "gem", "") logs {value: 4.99, currency: "USD",
     * item_id: "gem"}.
     */
    public static void LogFirebasePurchase(String _orderId, double _price, String _currency, String _sku, String _paymentType)
    {
        if (mFirebaseAnalytics == null)
        {
            return;
        }
        Bundle params = new Bundle();

        if (_orderId != null && _orderId.equals("") == false) {
            params.putString("transaction_id", _orderId);
        }

        // Always included, even when the price is zero, unlike the optional string fields.
        params.putDouble("value", _price);

        // Falls back to USD so every purchase event carries a currency.
        if(_currency == null || _currency.equals(""))
            _currency = "USD";
        params.putString("currency", _currency);

        if (_sku != null && _sku.equals("") == false) {
            params.putString("item_id", _sku);
        }

        if (_paymentType != null && _paymentType.equals("") == false) {
            params.putString("payment_type", _paymentType);
        }

        mFirebaseAnalytics.logEvent("purchase", params);
    }

    public static void LogFirebaseUserProperties(String userPropertyName, String userPropertyValue)
    {
        if (mFirebaseAnalytics == null)
        {
            return;
        }

        // Like the log methods, this is silently skipped when analytics was never initialised.
        mFirebaseAnalytics.setUserProperty(userPropertyName, userPropertyValue);
    }
}
