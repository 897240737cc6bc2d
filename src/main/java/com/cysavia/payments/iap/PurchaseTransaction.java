/*
 * Read-only record of one store purchase, built field by field through PurchaseTransactionBuilder
 * and read through getters; it can be placed on an InAppPurchaseResponse for native code. Unlike
 * Product, a built transaction has no null strings unless a with method is given null, because the
 * builder starts every field at an empty string or zero.
 */
package com.cysavia.payments.iap;

/**
 * Fields are private and have no setters, so only the nested builder writes them; calling new
 * PurchaseTransaction() directly leaves every string null.
 */
public class PurchaseTransaction {
    // The order ID of the purchase
    private String transactionId;
    // The application package from which the purchase originated
    private String packageName;
    // Product ID (SKU) of the product purchased
    private String productId;
    // Time the product was purchased
    private long purchaseTime;
    // A token that identifies the purchase
    private String purchaseToken;
    // Signature of the purchase data
    private String signature;
    // String in JSON format that contains details about the purchase order
    private String originalJson;
    // Developer payload associated with the purchase
    private String developerPayload;
    // The virtual amount acquired with the purchase
    private long virtualAmount;

    @Override
    public String toString() {
        // Strings are quoted, so an empty default shows as '' and can be told apart from a null,
        // which prints as 'null'.
        return "PurchaseTransaction{"
                + "transactionId='"
                + transactionId
                + '\''
                + ", packageName='"
                + packageName
                + '\''
                + ", productId='"
                + productId
                + '\''
                + ", purchaseTime="
                + purchaseTime
                + ", purchaseToken='"
                + purchaseToken
                + '\''
                + ", signature='"
                + signature
                + '\''
                + ", originalJson='"
                + originalJson
                + '\''
                + ", developerPayload='"
                + developerPayload
                + '\''
                + ", virtualAmount='"
                + virtualAmount
                + '\''
                + '}';
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getProductId() {
        return this.productId;
    }

    public long getPurchaseTime() {
        return this.purchaseTime;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getOriginalJson() {
        return this.originalJson;
    }

    public long getVirtualAmount() {
        return this.virtualAmount;
    }

    /**
     * Mutable staging area: each with method assigns one field and returns this so that calls
     * chain, and a later call for the same field overwrites the earlier value.
     */
    public static final class PurchaseTransactionBuilder {
        private String transactionId;
        private String packageName;
        private String productId;
        private long purchaseTime;
        private String purchaseToken;
        private String signature;
        private String originalJson;
        private String developerPayload;
        private long virtualAmount;

        /**
         * Private, so aTransaction is the only entry point; these defaults mean that fields never
         * set come out as empty strings or 0 rather than null.
         */
        private PurchaseTransactionBuilder() {
            // Default values
            transactionId = "";
            packageName = "";
            productId = "";
            purchaseTime = 0;
            purchaseToken = "";
            signature = "";
            originalJson = "";
            developerPayload = "";
            virtualAmount = 0;
        }

        /**
         * Each call returns a fresh builder with the defaults, so builders are not shared between
         * transactions.
         */
        public static PurchaseTransactionBuilder aTransaction() {
            return new PurchaseTransactionBuilder();
        }

        /**
         * The with methods store their argument as given, so passing null replaces the
         * empty-string default with null.
         */
        public PurchaseTransactionBuilder withTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public PurchaseTransactionBuilder withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public PurchaseTransactionBuilder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Stored unchanged; this class does no unit conversion.
         */
        public PurchaseTransactionBuilder withPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public PurchaseTransactionBuilder withPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public PurchaseTransactionBuilder withSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public PurchaseTransactionBuilder withOriginalJson(String originalJson) {
            this.originalJson = originalJson;
            return this;
        }

        public PurchaseTransactionBuilder withDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Stored as given, with no range check.
         */
        public PurchaseTransactionBuilder withVirtualAmount(long virtualAmount) {
            this.virtualAmount = virtualAmount;
            return this;
        }

        /**
         * Copies all nine builder fields into a new transaction, so the builder can be reused or
         * changed afterwards without touching transactions already built.
         */
        public PurchaseTransaction build() {
            PurchaseTransaction purchaseTransaction = new PurchaseTransaction();
            purchaseTransaction.signature = this.signature;
            purchaseTransaction.transactionId = this.transactionId;
            purchaseTransaction.packageName = this.packageName;
            purchaseTransaction.purchaseToken = this.purchaseToken;
            purchaseTransaction.productId = this.productId;
            purchaseTransaction.purchaseTime = this.purchaseTime;
            purchaseTransaction.originalJson = this.originalJson;
            purchaseTransaction.developerPayload = this.developerPayload;
            purchaseTransaction.virtualAmount = this.virtualAmount;
            return purchaseTransaction;
        }
    }
}
