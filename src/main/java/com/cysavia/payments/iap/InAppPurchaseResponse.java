/*
 * Carries one result from a payment client to native code. The code and message are fixed at
 * construction, and the client sets whichever of transaction, pending transactions, products and
 * purchase token fit that kind of result. Parts that are never set stay null.
 */
package com.cysavia.payments.iap;

import java.util.Arrays;

public class InAppPurchaseResponse {
    private final int responseCode;
    private final String responseMessage;
    private PurchaseTransaction transaction;
    private PurchaseTransaction[] pendingTransactions;
    private Product[] products;
    private String purchaseToken;

    /**
     * The code is one of InAppPurchaseManager.IapResponseCode; the message may be null, as when it
     * comes from an exception without a message.
     */
    public InAppPurchaseResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public void setTransaction(PurchaseTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through this response.
     */
    public void setPendingTransactions(PurchaseTransaction[] pendingTransactions) {
        this.pendingTransactions = pendingTransactions;
    }

    public void setProducts(Product[] products) {
        this.products = products;
    }

    public void setPurchaseToken(String token) {
        this.purchaseToken = token;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public PurchaseTransaction getTransaction() {
        return this.transaction;
    }

    public PurchaseTransaction[] getPendingTransactions() {
        return this.pendingTransactions;
    }

    public Product[] getProducts() {
        return this.products;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null array as "null", so a response holding only a code and
        // message can still be logged.
        return "InAppPurchaseResponse{"
                + "responseCode="
                + responseCode
                + ", responseMessage='"
                + responseMessage
                + '\''
                + ", transaction="
                + transaction
                + ", pendingTransactions="
                + Arrays.toString(pendingTransactions)
                + ", products="
                + Arrays.toString(products)
                + ", purchaseToken='"
                + purchaseToken
                + '\''
                + '}';
    }
}
