/*
 * Base for store-specific purchase clients. Subclasses implement init, purchase, consume,
 * requestProducts and destroy. They report each outcome through the callbacks below, and each
 * callback hands the response, tagged with a fixed response type, to
 * InAppPurchaseManager.updateNative. The manager creates a subclass by reflection through its
 * one-argument Context constructor, so subclasses must keep that constructor public.
 */
package com.cysavia.payments.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public abstract class InAppPurchaseClient {
    public final Context mContext;
    /**
     * Set by setUserIdentifier and left for subclasses to read; it is null until set.
     */
    public String userIdentifier;

    public InAppPurchaseClient(final Context context) {
        this.mContext = context;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    protected abstract void init();

    public abstract void purchase(final String productId, final String productType);

    public abstract void consume(final String purchaseToken);

    public abstract void requestProducts(final List<String> productIdArrayList);

    public abstract void destroy();

    protected void onPurchasesUpdated(final InAppPurchaseResponse response) {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.PurchasesUpdated, response);
    }

    public void onClientInitialized(final InAppPurchaseResponse response) {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.ClientInitialized, response);
    }

    protected void onConsumeResponse(final InAppPurchaseResponse response) {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.ConsumeResponse, response);
    }

    protected void onProductsRequestResponse(final InAppPurchaseResponse response) {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.ProductsRequestResponse, response);
    }

    /**
     * Posts to the main looper even when already on the main thread, so the runnable runs later
     * rather than inline.
     */
    public void runOnUiThread(Runnable runnable) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }
}
