/*
 * Adapts Google Play Billing to the InAppPurchaseClient interface. Each request goes through
 * startServiceConnectionIfNeeded, which connects when the client is not ready and then runs the
 * request on the UI thread. The library's callbacks are converted into InAppPurchaseResponse
 * objects and passed to the base class's onXxx methods. A purchase first re-queries owned
 * purchases, then fetches product details, and a separate listener launches the billing flow from
 * mContext when it is an Activity. init() must run first to build mBillingClient, and each
 * connection that succeeds through the not-ready path also reports initialization and re-queries
 * owned one-time purchases.
 */
package com.cysavia.payments.iap.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cysavia.payments.iap.InAppPurchaseClient;
import com.cysavia.payments.iap.InAppPurchaseResponse;
import com.cysavia.payments.iap.Product;
import com.cysavia.payments.iap.PurchaseTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link InAppPurchaseClient} using Google Play Store.
 */
public class GooglePlayClient extends InAppPurchaseClient implements PurchasesUpdatedListener,
        ConsumeResponseListener, ProductDetailsResponseListener,
        AcknowledgePurchaseResponseListener {

    /**
     * Stays null until the UI-thread runnable in init() runs. While it is null,
     * startServiceConnectionIfNeeded reports an error through onClientInitialized instead of
     * running the request.
     */
    private BillingClient mBillingClient = null;

    /**
     * Separate listener so details fetched for a purchase launch the billing flow instead of being
     * reported as a product list. It checks for an empty list before the response code, and only
     * the first product is used. userIdentifier is read when the details arrive, not when
     * purchase() was called, so a later updateUserIdentifier call changes which identifier is sent.
     */
    private ProductDetailsResponseListener purchaseResponseListener = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
            // Reads the list before looking at billingResult, so an empty or null list is logged
            // and dropped even when the response code is OK.
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            if (productDetailsList == null || productDetailsList.isEmpty()) {
                Log.w("pay-mobile", "No product details returned for purchase flow.");
                return;
            }

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                startPurchaseFlow(userIdentifier, productDetailsList.get(0));
            }
        }
    };

    /**
     * No billing client is built here, so init() has to be called before any request can reach
     * Google Play.
     */
    public GooglePlayClient(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Initialization for Google Play requires {@link #mContext} to be available, so we protect this
     * call by guaranteeing it gets run on the UI thread.
     */
    @Override
    public void init() {
        // guarantee init is called on UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pending purchases are enabled only for one-time products, so purchases in the
                // PENDING state can reach onPurchasesUpdated, where they are only logged. This
                // instance is the purchase listener, so billing-flow results come back to
                // onPurchasesUpdated.
                mBillingClient = BillingClient.newBuilder(mContext)
                        .setListener(GooglePlayClient.this)
                            .enablePendingPurchases(
                                PendingPurchasesParams.newBuilder()
                                        .enableOneTimeProducts()
                                        .build()).build();
                // Passing null only connects. On success the client still reports initialization
                // and queries owned purchases, but there is no follow-up request to run.
                startServiceConnectionIfNeeded(null);
            }
        });
    }

    @Override
    public void requestProducts(List<String> productIds) {
        Log.i("pay-mobile", "Google Play requesting products from Google with: " + productIds);

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Every id is queried as an in-app product type. The result arrives later in this
                // class's onProductDetailsResponse, not in the purchase listener.
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String productId : productIds) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
                    products.add(product);
                }

                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

                // If the connection attempt fails, this runnable never runs and the caller gets no
                // product response, only a log line.
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, GooglePlayClient.this);
            }
        });
    }

    @Override
    public void purchase(String productId, String productType) {
        // Holds the instance lock only while the two asynchronous requests are issued. Their
        // callbacks run later, outside the lock, in no order this method fixes.
        synchronized (this) {
            // Requires init() to have built mBillingClient, because queryPurchasesAsync is called
            // on it directly rather than through startServiceConnectionIfNeeded. Owned purchases
            // found here are reported through onPurchasesUpdated before or alongside the new flow.
            QueryPurchasesParams params =
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            ;
            mBillingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
                onPurchasesUpdated(billingResult, purchases);
            });
            // productType is not used: the details query always asks for an in-app product.
            getProductDetailsAndStartPurchase(productId);
        }

    }

    @Override
    public void consume(String purchaseToken) {
        Log.i("pay-mobile", "Google Play consuming token: " + purchaseToken);

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
            // The token comes straight from the caller. The outcome arrives in
            // onConsumeResponse(BillingResult, String), which adds the token to the response.
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            mBillingClient.consumeAsync(consumeParams, GooglePlayClient.this);
            }
        });
    }

    @Override
    public void destroy() {
        synchronized (this) {
            // Runs only when init had built a client. The field keeps its reference after
            // endConnection, so this method does not null it.
            if(mBillingClient != null) {
                userIdentifier = "";
                mBillingClient.endConnection();
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        logResult(billingResult, "Google Play purchase acknowledged with: ");
        // Acknowledging triggers a fresh query of owned purchases, so the acknowledged purchase is
        // reported again through onPurchasesUpdated.
        checkPurchases();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Serves three sources: the billing flow's listener, the owned-purchases queries in
        // purchase() and checkPurchases(), and indirectly acknowledgements. All three report
        // through this same path.
        logResult(billingResult, "Google Play purchase updated with: ");
        // A null list produces a single response mapped as a purchase operation (102). For
        // example, a USER_CANCELED result with null purchases becomes code 5.
        if (purchases == null) {
            onPurchasesUpdated(
                toBillingResponse(
                    billingResult,
                    102
                )
            );
        } else {
            // Emits one response per PURCHASED item, each carrying the same billingResult. States
            // other than PURCHASED and PENDING are skipped without a log.
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    onPurchasesUpdated(toPurchaseResponse(billingResult, purchase));
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // Pending purchases (e.g. pay by cash coupon) are only logged
                    Log.i("pay-mobile", "Purchase is in the pending state");
                }
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        logResult(billingResult, "Google Play consume response: ");
        // The token passed to the consume call is attached to the response, so callers can match
        // consume results to purchases.
        onConsumeResponse(toConsumeResponse(billingResult, purchaseToken));
    }

    /**
     * Launches the billing flow for the given product details.
     */
    private void startPurchaseFlow(String userIdentifier, ProductDetails productDetails) {
        // The Activity check happens before connecting. A non-Activity context ends the purchase
        // here with only an error log and no callback.
        if (!(mContext instanceof Activity)) {
            Log.e("pay-mobile", "Purchases are not supported from non-Activity contexts");
            return;
        }
        Activity activity = (Activity) mContext;

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build();

                BillingFlowParams billingFlowParams =
                        BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(
                                        new ArrayList<>(Collections.singletonList(productDetailsParams)))
                                .setObfuscatedAccountId(userIdentifier)
                                .build();
                mBillingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    /**
     * Purchase flow needs to get product details before launching the flow.
     */
    private void getProductDetailsAndStartPurchase(String productIdentifier) {
        Log.i("pay-mobile", "Google Play requesting products for purchase: " + productIdentifier);

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Builds a single-product query. Its result goes to purchaseResponseListener
                // rather than to this class, so it launches a flow instead of being reported as a
                // product list.
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIdentifier)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(new ArrayList<>(Collections.singleton(product)))
                        .build();

                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, purchaseResponseListener);
            }
        });
    }

    /**
     * {@link BillingClient} operations require interacting with the UI Thread.
     *
     * This simple logic unifies the way we connect.
     *
     * @param executeOnSuccess a code block or Runnable, or null, to execute after we connect
     *                         successfully.
     */
    private void startServiceConnectionIfNeeded(Runnable executeOnSuccess) {
        // Three cases: no client (report an error), ready (run the block), and not ready (connect
        // first). Only the not-ready path, when it succeeds, reports initialization and re-queries
        // purchases.
        if(mBillingClient == null) {
            Log.w("pay-mobile", "Google Play Billing API has not been initialized!");
            // The error goes through onClientInitialized whatever the operation was. For example,
            // a consume() call made before init() surfaces as an initialization failure, and the
            // block passed in is dropped.
            onClientInitialized(new InAppPurchaseResponse(
                    2,
                    "call init() first"
                )
            );
        } else if (mBillingClient.isReady()) {
            if(executeOnSuccess != null) {
                // The block is posted to the UI thread even when the caller is already on it, so
                // it never runs synchronously inside this call.
                runOnUiThread(executeOnSuccess);
            }
        } else {
            // The listener is created per call. When several requests arrive while the client is
            // not ready, each one passes its own block through its own startConnection call.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        logResult(billingResult, "Google Play initialized.");
                        if(executeOnSuccess != null) {
                            // The block is posted before onClientInitialized and checkPurchases
                            // are called. Because it runs later on the UI thread, its request may
                            // be issued after those two.
                            runOnUiThread(executeOnSuccess);
                        }
                        onClientInitialized(toInitializationResponse(billingResult));
                        checkPurchases();
                    } else {
                        // On failure the pending block is discarded and no response reaches the
                        // caller.
                        logResult(billingResult, "Failed to initialize Google Play");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Disconnection is only logged. The next request finds isReady false and
                    // reconnects through the else branch.
                    Log.w("pay-mobile", "Google Play disconnected!");
                }
            });
        }
    }

    private void checkPurchases() {
        // Skips silently when init() has not built a client, unlike
        // startServiceConnectionIfNeeded, which reports an error.
        if (mBillingClient != null) {
            QueryPurchasesParams params =
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            ;
            mBillingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
                onPurchasesUpdated(billingResult, purchases);
            });
        }
    }

    private Product[] toProductList(BillingResult response, List<ProductDetails> productDetails) {
        // When called from onProductDetailsResponse, the code is always OK, so only a null list
        // reaches this branch. An empty list skips it and yields a zero-length array through the
        // loop.
        if (response.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetails == null) {
            Log.i("pay-mobile", "Failed to fetch valid product details. Check previous messages for response.");
            return new Product[0];
        }

        Product[] ret = new Product[productDetails.size()];
        for (int ii = 0 ; ii < productDetails.size() ; ++ii) {
            ret[ii] = toProduct(productDetails.get(ii));
        }
        return ret;
    }

    /**
     * Maps a Google Play response code to the client's response code. Operation mappings:
     * 101 connection, 102 purchase, 103 products, 104 consume, 105 pending purchases.
     */
    private int toIapResponseCode(BillingResult response, int operationMapping) {
        // The result is derived from the Play code first and the operation second. For example, OK
        // with 104 gives 9, while ITEM_ALREADY_OWNED, which is not listed, falls to the default
        // and with 102 gives 7.
        switch (response.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // OK maps to 0 for operations 102, 103 and 105; only connection (101) and consume
                // (104) have their own success codes.
                switch (operationMapping) {
                    case 101:
                        return 1;
                    case 104:
                        return 9;
                    default:
                        return 0;
                }
            // These cases return the same value regardless of the operation, so a DEVELOPER_ERROR
            // during consume gives 3, just as it does during connection.
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return 3;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return 11;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return 5;
            default:
                // An unlisted Play code with operation 105 or any other unmapped number falls back
                // to 3.
                switch (operationMapping) {
                    case 101:
                        return 2;
                    case 102:
                        return 7;
                    case 103:
                        return 10;
                    case 104:
                        return 8;
                    default:
                        return 3;
                }
        }
    }

    private InAppPurchaseResponse toConsumeResponse(BillingResult response, String purchaseToken) {
        // The token is set after mapping, so it is present on both success and failure responses.
        InAppPurchaseResponse convertedResponse = toBillingResponse(response, 104);
        convertedResponse.setPurchaseToken(purchaseToken);
        return convertedResponse;
    }

    private InAppPurchaseResponse toPurchaseResponse(BillingResult response, Purchase purchase) {
        // Each purchase gets its own response object that shares the code and message of the one
        // billingResult.
        InAppPurchaseResponse convertedResponse = toBillingResponse(response, 102);
        convertedResponse.setTransaction(toPurchaseTransaction(purchase));
        return convertedResponse;
    }

    private InAppPurchaseResponse toPurchaseListResponse(BillingResult response, List<Purchase> purchaseList) {
        // A null list leaves the pending transactions null rather than an empty array, because
        // toPurchaseTransactionArray returns null for null.
        InAppPurchaseResponse convertedResponse = toBillingResponse(response, 105);
        convertedResponse.setPendingTransactions(toPurchaseTransactionArray(purchaseList));
        return convertedResponse;
    }

    private InAppPurchaseResponse toProductListResponse(BillingResult response, List<ProductDetails> productDetailsList) {
        // The products array is built from the same response, so a non-OK code yields an empty
        // array alongside the mapped error code.
        InAppPurchaseResponse convertedResponse = toBillingResponse(response, 103);
        convertedResponse.setProducts(toProductList(response, productDetailsList));
        return convertedResponse;
    }

    private InAppPurchaseResponse toInitializationResponse(BillingResult response) {
        return toBillingResponse(response, 101);
    }

    private InAppPurchaseResponse toBillingResponse(BillingResult response, int operationMapping) {
        int iapResponseCode = toIapResponseCode(response, operationMapping);
        // Every converted response carries the raw Play code and debug message alongside the
        // mapped code, through toCompleteResponseMessage.
        return new InAppPurchaseResponse(iapResponseCode, toCompleteResponseMessage(response));
    }

    private Product toProduct(ProductDetails productDetails) {
        // Uses the one-time purchase offer, which fits the in-app type used by every query in this
        // class.
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        return Product.ProductBuilder.aProduct()
            .withDescription(productDetails.getDescription())
            .withPrice(oneTimePurchaseOfferDetails.getFormattedPrice())
            .withAmountInCents(fromMicrosToCents(oneTimePurchaseOfferDetails.getPriceAmountMicros()))
            .withPriceCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode())
            .withProductId(productDetails.getProductId())
            .withTitle(productDetails.getTitle())
            .withType(productDetails.getProductType())
            .build();
    }

    /**
     * Play prices are in micros, where one currency unit is 1,000,000 micros and one cent is
     * 10,000. For example, 1,990,000 micros gives 199. Integer division drops any fraction, so
     * 1,999,999 also gives 199.
     */
    private long fromMicrosToCents(long microAmount) {
        return microAmount / 10_000;
    }

    private PurchaseTransaction toPurchaseTransaction(Purchase purchase) {
        // Only the first entry of getProducts() becomes the product id, so other products in a
        // multi-product purchase are not carried over.
        return PurchaseTransaction.PurchaseTransactionBuilder.aTransaction()
            .withTransactionId(purchase.getOrderId())
            .withPackageName(purchase.getPackageName())
            .withProductId(purchase.getProducts().get(0))
            .withPurchaseTime(purchase.getPurchaseTime())
            .withPurchaseToken(purchase.getPurchaseToken())
            .withSignature(purchase.getSignature())
            .withOriginalJson(purchase.getOriginalJson())
            .withDeveloperPayload(purchase.getDeveloperPayload())
            .build();
    }

    private PurchaseTransaction[] toPurchaseTransactionArray(List<Purchase> purchaseList) {
        if (purchaseList == null) {
            return null;
        }
        PurchaseTransaction[] transactionArray = new PurchaseTransaction[purchaseList.size()];
        for (int ii = 0 ; ii < purchaseList.size() ; ++ii) {
            transactionArray[ii] = toPurchaseTransaction(purchaseList.get(ii));
        }
        return transactionArray;
    }

    private void logResult(BillingResult response, String logHead) {
        // Produces "head : code : message", with the code and message taken from
        // toCompleteResponseMessage.
        Log.i("pay-mobile", String.format("%s : %s", logHead, toCompleteResponseMessage(response)));
    }

    private String toCompleteResponseMessage(BillingResult response) {
        return String.format("%d : %s",
            response.getResponseCode(),
            response.getDebugMessage()
        );
    }

    @Override
    public void onProductDetailsResponse(final BillingResult billingResult,
                               final QueryProductDetailsResult queryProductDetailsResult) {
        List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
        logResult(billingResult, "Google Play product details: ");
        // Non-OK results are only logged, so onProductsRequestResponse is never called with an
        // error code from this path.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            onProductsRequestResponse(toProductListResponse(billingResult, productDetailsList));
        }
    }
}
