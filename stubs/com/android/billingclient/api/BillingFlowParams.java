// Stand-in for Google Play Billing Library 5.x (com.android.billingclient:billing), which is not served.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, whose builders throw when no product details are given, build() here accepts
 * an empty list (launchBillingFlow then answers DEVELOPER_ERROR) and a ProductDetailsParams
 * without product details.
 */
public final class BillingFlowParams {
    private List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;

    List<ProductDetailsParams> getProductDetailsParamsList() {
        return productDetailsParamsList;
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = new ArrayList<>(list);
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;

        ProductDetails getProductDetails() {
            return productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
