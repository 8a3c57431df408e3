// Stand-in for Play Billing's BillingResult (Play Billing is not served to this build).
package com.android.billingclient.api;

/**
 * Keeps no debug message, unlike Play Billing's BillingResult.
 */
public class BillingResult {
    private int responseCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            return result;
        }
    }
}
