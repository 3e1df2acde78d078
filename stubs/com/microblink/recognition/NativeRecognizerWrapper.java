/*
 * Stand-in for the scanning SDK's wrapper around its native recogniser library, which cannot be
 * had. It only names the product, as the PDF417 scanner stand-in.
 */
package com.microblink.recognition;

import com.microblink.product.ProductInfo;

public enum NativeRecognizerWrapper {
    INSTANCE;

    public ProductInfo obtainProductInfo() {
        return new ProductInfo(ProductInfo.Product.PDF417, "stand-in");
    }
}
