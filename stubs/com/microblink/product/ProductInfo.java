/*
 * Stand-in for the scanning SDK's product info, which its native library reports: which product
 * and which version of it is running.
 */
package com.microblink.product;

public class ProductInfo {

    public enum Product {
        PDF417
    }

    private final Product product;
    private final String productVersion;

    public ProductInfo(Product product, String productVersion) {
        this.product = product;
        this.productVersion = productVersion;
    }

    public Product getProduct() {
        return product;
    }

    public String getProductVersion() {
        return productVersion;
    }
}
