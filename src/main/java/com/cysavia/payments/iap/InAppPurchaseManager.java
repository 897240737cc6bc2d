/*
 * Connects native code to a payment client: the constructor loads the client class by name, the
 * instance methods pass native requests on to it, and the static updateNative sends client results
 * back through the stored native pointer. The pointer is static and shared by all managers and
 * clients; each constructor overwrites it, and destroy clears it, after which results are dropped.
 */
package com.cysavia.payments.iap;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.OptionalLong;

public class InAppPurchaseManager {
    public static final String TAG = "pay-mobile";
    /**
     * While this is empty, updateNative(int, response) does nothing.
     */
    private static OptionalLong nativeInAppPurchasePtr = OptionalLong.empty();

    private String appPackageName;
    private InAppPurchaseClient client;

    public InAppPurchaseManager(String clientClass, final Context context, final long nativePtr)
            throws Exception {
        this.appPackageName = context.getPackageName();
        // Stored before the client is created so that the failure branch below can already report
        // to native code.
        nativeInAppPurchasePtr = OptionalLong.of(nativePtr);

        if (clientClass.isEmpty()) {
            throw new Exception("InAppPurchaseManager: No Payments Client has been received.");
        }

        try {
            // Only a public constructor taking exactly one Context is found; a missing class or
            // any other signature lands in the catch.
            Constructor<?> constructor = Class.forName(clientClass).getConstructor(Context.class);
            client = (InAppPurchaseClient) constructor.newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "InAppPurchaseManager: Failed to instantiate payments client.", e);
            // The failure goes to native code as a ClientInitialized response with code
            // FailedToInitialize and the exception message, instead of being thrown to the caller.
            InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.ClientInitialized,
                    new InAppPurchaseResponse(
                            InAppPurchaseManager.IapResponseCode.FailedToInitialize, e.getMessage()));
        }
    }

    public void init() {
        client.init();
    }

    public void updateUserIdentifier(String userIdentifier) {
        client.setUserIdentifier(userIdentifier);
    }

    public String getPackageName() {
        return appPackageName;
    }

    public void purchase(final String productId, final String productType) {
        client.purchase(productId, productType);
    }

    public void consumeTransaction(final String purchaseToken) {
        client.consume(purchaseToken);
    }

    public void requestProducts(final String[] productIdArray) {
        client.requestProducts(Arrays.asList(productIdArray));
    }

    public void destroy() {
        synchronized (this) {
            // Cleared before client.destroy, so results reported from then on find no pointer and
            // are dropped.
            nativeInAppPurchasePtr = OptionalLong.empty();
            client.destroy();
        }
    }

    public static void updateNative(int orderType, InAppPurchaseResponse response) {
        synchronized (InAppPurchaseManager.class) {
            // The class lock keeps calls from several threads from entering native code at once.
            nativeInAppPurchasePtr.ifPresent(
                    nativePtr -> InAppPurchaseManager.updateNative(orderType, response, nativePtr));
        }
    }

    public static native void updateNative(
            int iapResponseType, InAppPurchaseResponse response, long nativePtr);

    public interface IapResponseType {
        int ClientInitialized = 101;
        int PurchasesUpdated = 102;
        int ProductsRequestResponse = 103;
        int ConsumeResponse = 104;
        int PendingTransactionRequestResponse = 105;
    }

    public interface IapResponseCode {
        int Success = 0;
        int Initialized = 1;
        int FailedToInitialize = 2;
        int GenericError = 3;
        int PermissionDenied = 4;
        int PurchaseCancelled = 5;
        int PurchaseInProgress = 6;
        int PurchaseFailed = 7;
        int PurchaseNotConsumed = 8;
        int PurchaseConsumed = 9;
        int ProductNotAvailable = 10;
        int Error = 11;
    }
}
