// Stand-in for Play Billing (not reachable here): answers unpaid unless a test grants a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Products come only from addTestProduct, and a purchase flow succeeds only for a sku a test granted with
 * grantTestPurchase. All callbacks run on the main looper.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";

    // The store, shared by all clients like the real one behind them.
    private static final Object lock = new Object();
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Integer> grants = new HashMap<>();
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<>();
    private static int orderCount;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored in this stub, unlike Play Billing, which uses it to bind to the Play
     * Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests: adds (or replaces, by sku) a product that querySkuDetailsAsync answers with. */
    public static void addTestProduct(SkuDetails details) {
        synchronized (lock) {
            catalogue.put(details.getSku(), details);
        }
    }

    /** For tests: the next launchBillingFlow for this sku succeeds with a purchase. */
    public static void grantTestPurchase(String sku) {
        synchronized (lock) {
            Integer count = grants.get(sku);
            grants.put(sku, count == null ? 1 : count + 1);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Setup always reports OK and onBillingServiceDisconnected is never called, unlike
                // Play Billing, where setup can fail and the connection can drop.
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (lock) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = catalogue.get(sku);
                if (details != null && (params.getSkuType() == null || details.getType().isEmpty()
                        || params.getSkuType().equals(details.getType()))) {
                    found.add(details);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSkuDetails() == null ? null : params.getSkuDetails().getSku();
        final int code;
        final List<Purchase> purchases;
        synchronized (lock) {
            if (sku == null || !catalogue.containsKey(sku)) {
                code = BillingResponseCode.ITEM_UNAVAILABLE;
                purchases = null;
            } else if (isOwned(sku)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
                purchases = null;
            } else if (grants.containsKey(sku)) {
                int left = grants.get(sku) - 1;
                if (left > 0) {
                    grants.put(sku, left);
                } else {
                    grants.remove(sku);
                }
                Purchase purchase = newPurchase(sku);
                ownedPurchases.put(purchase.getPurchaseToken(), purchase);
                code = BillingResponseCode.OK;
                purchases = new ArrayList<>();
                purchases.add(purchase);
            } else {
                // Without a test grant, the flow ends as USER_CANCELED here, where Play Billing
                // would show its purchase dialog to the user.
                code = BillingResponseCode.USER_CANCELED;
                purchases = null;
            }
        }
        Log.d(TAG, "launchBillingFlow | " + sku + " | response " + code);
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result(code, ""), purchases);
            }
        });
        // A cancel arrives only through the listener, so this return value is not OK only for an
        // unavailable or already owned sku.
        return result(code == BillingResponseCode.USER_CANCELED ? BillingResponseCode.OK : code, "");
    }

    /**
     * The params are ignored here, so all owned purchases come back, unlike Play Billing, which
     * answers for the product type asked for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases;
        synchronized (lock) {
            purchases = new ArrayList<>(ownedPurchases.values());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final boolean consumed;
        synchronized (lock) {
            consumed = token != null && ownedPurchases.remove(token) != null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (consumed) {
                    listener.onConsumeResponse(result(BillingResponseCode.OK, ""), token);
                } else {
                    listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), token);
                }
            }
        });
    }

    private static boolean isOwned(String sku) {
        for (Purchase purchase : ownedPurchases.values()) {
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    private static Purchase newPurchase(String sku) {
        orderCount++;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.TEST-" + orderCount);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("developerPayload", "");
            // The signature is empty here, unlike Play Billing, which signs each purchase.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing in this stub, and build does not check that it was called, unlike Play
         * Billing, whose builder requires pending purchases to be enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
