/*
 * Read-only description of a store product, filled once by ProductBuilder and then read through
 * getters. Product has no setters, so its values are fixed after build.
 */
package com.cysavia.payments.iap;

/**
 * Only the nested builder writes these private fields; calling new Product() directly yields null
 * strings and a zero amount.
 */
public class Product {

  // Product ID (SKU) of the product
  private String productId;
  // Purchase type
  private String type;
  // Formatted price of the item
  private String price;
  // Price expressed in cents
  private long amountInCents;
  // Currency code for price
  private String priceCurrencyCode;
  // Title of the product.
  private String title;
  // Description of the product.
  private String description;

  /**
   * String fields are wrapped in single quotes and amountInCents is not, so a null string shows as
   * 'null'.
   */
  public String toString() {
    return "Product{"
        + "productId='"
        + productId
        + '\''
        + ", type='"
        + type
        + '\''
        + ", price='"
        + price
        + '\''
        + ", amountInCents="
        + amountInCents
        + ", priceCurrencyCode='"
        + priceCurrencyCode
        + '\''
        + ", title='"
        + title
        + '\''
        + ", description='"
        + description
        + '\''
        + '}';
  }

  public String getProductId() {
    return this.productId;
  }

  public String getType() {
    return this.type;
  }

  public String getPrice() {
    return this.price;
  }

  public long getAmountInCents() {
    return this.amountInCents;
  }

  public String getPriceCurrencyCode() {
    return this.priceCurrencyCode;
  }

  public String getTitle() {
    return this.title;
  }

  public String getDescription() {
    return this.description;
  }

  /**
   * Builder fields that are never set keep Java defaults (null and 0), unlike
   * PurchaseTransactionBuilder, which starts from empty strings.
   */
  public static final class ProductBuilder {

    private String productId;
    private String type;
    private String price;
    private long amountInCents;
    private String priceCurrencyCode;
    private String title;
    private String description;

    /**
     * Private, so aProduct is the only way to start a builder.
     */
    private ProductBuilder() {}

    public static ProductBuilder aProduct() {
      return new ProductBuilder();
    }

    public ProductBuilder withProductId(String productId) {
      this.productId = productId;
      return this;
    }

    public ProductBuilder withType(String type) {
      this.type = type;
      return this;
    }

    public ProductBuilder withPrice(String price) {
      this.price = price;
      return this;
    }

    /**
     * Uses the same unit as getAmountInCents, for instance 199 for an amount of 1.99.
     */
    public ProductBuilder withAmountInCents(long amountInCents) {
      this.amountInCents = amountInCents;
      return this;
    }

    public ProductBuilder withPriceCurrencyCode(String priceCurrencyCode) {
      this.priceCurrencyCode = priceCurrencyCode;
      return this;
    }

    public ProductBuilder withTitle(String title) {
      this.title = title;
      return this;
    }

    public ProductBuilder withDescription(String description) {
      this.description = description;
      return this;
    }

    /**
     * Copies the current values into a new Product, so the builder can be changed and built again
     * without affecting products already built.
     */
    public Product build() {
      Product product = new Product();
      product.amountInCents = this.amountInCents;
      product.description = this.description;
      product.productId = this.productId;
      product.priceCurrencyCode = this.priceCurrencyCode;
      product.title = this.title;
      product.price = this.price;
      product.type = this.type;
      return product;
    }
  }
}
