// Stand-in for Play Billing (not reachable here): the parameters of a purchases query (all owned purchases).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
