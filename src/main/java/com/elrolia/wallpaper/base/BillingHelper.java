/*
 * Starts a store connection when built and, only if setup answers OK, runs three steps in order:
 * it tells the listener setup is done, reads the owned purchases, and asks for product details.
 * Ownership is read in refreshPurchases, which writes one boolean per purchasable to the shared
 * preferences and mirrors it into the purchasable's isPurchased. Purchases started with
 * purchaseItem come back through onPurchasesUpdated, which reads ownership again before it tells
 * the listener. Subclasses decide how packs grant ownership, and destroy ends the connection.
 */
package com.elrolia.wallpaper.base;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the store, stores under each purchasable's preferenceKey whether it is owned, and
 * gives the purchasables their product details.
 */
public abstract class BillingHelper implements PurchasesUpdatedListener {

    /**
     * An in-app product. key names it in the app, preferenceKey stores whether it is owned.
     */
    public static class Purchasable {
        /**
         * sku is compared with the ids of owned purchases and of product details.
         */
        public final String key, sku, preferenceKey;
        public boolean isPurchased;
        /**
         * Stays null until a details answer with OK contains this sku; purchaseItem takes a
         * SkuDetails.
         */
        public SkuDetails skuDetails;

        public Purchasable(String key, String name, String sku, String preferenceKey, boolean isPurchased) {
            this.key = key;
            this.sku = sku;
            this.preferenceKey = preferenceKey;
            this.isPurchased = isPurchased;
        }
    }

    /**
     * After a successful setup the calls come in this order: setup finished, purchases initially
     * updated, then product details once the async query answers OK.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesInitiallyUpdated(int responseCode, List<Purchase> purchases);

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);

        void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);
    }

    /**
     * Stays false if setup answers anything but OK; then no purchases are read and no details are
     * asked for.
     */
    public boolean hasLoaded = false;

    protected final SharedPreferences sharedPreferences;
    private final BillingUpdatesListener listener;
    private final Array<Purchasable> purchasables;
    private final BillingClient billingClient;

    public BillingHelper(Activity activity, BillingUpdatesListener listener, Array<Purchasable> purchasables, SharedPreferences sharedPreferences) {
        this.listener = listener;
        this.purchasables = purchasables;
        this.sharedPreferences = sharedPreferences;

        // This helper is the purchases listener, so the answer to purchaseItem arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode != BillingClient.BillingResponse.OK) {
                    return;
                }
                hasLoaded = true;
                BillingHelper.this.listener.onBillingClientSetupFinished();

                // Ownership is written to preferences before the listener hears of the purchases;
                // the listener gets the code and list even when the query failed.
                Purchase.PurchasesResult result = refreshPurchases();
                BillingHelper.this.listener.onPurchasesInitiallyUpdated(result.getResponseCode(), result.getPurchasesList());

                // Details are asked for last and arrive later on the inner listener.
                querySkuDetails();
            }
        });
    }

    /**
     * True when the purchasable is owned through a pack among the owned purchases.
     */
    public abstract boolean isPurchasedAsPack(Purchasable purchasable, List<Purchase> purchases);

    public abstract String getPackKey(Purchasable purchasable);

    public abstract String getPackSku(Purchasable purchasable);

    /**
     * Only stages the value; it is stored when refreshPurchases commits the editor.
     */
    protected void setAsPurchased(Purchasable purchasable, boolean isPurchased, SharedPreferences.Editor editor) {
        editor.putBoolean(purchasable.preferenceKey, isPurchased);
        purchasable.isPurchased = isPurchased;
    }

    private Purchase.PurchasesResult refreshPurchases() {
        // Synchronous; on a non-OK code nothing is written and the result is still returned.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            List<Purchase> purchases = result.getPurchasesList();
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Indexed: isPurchasedAsPack may iterate this same Array, and its iterators can't nest.
            for (int i = 0; i < purchasables.size; i++) {
                Purchasable purchasable = purchasables.get(i);
                // The pack answer is the start value and a direct purchase of the sku sets it
                // true. An item that is neither is written false, so an item that is no longer
                // listed as purchased loses ownership. Example: not owned as a pack, sku bought
                // gives true.
                boolean isPurchased = isPurchasedAsPack(purchasable, purchases);

                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals(purchasable.sku)) {
                        isPurchased = true;
                    }
                }

                setAsPurchased(purchasable, isPurchased, editor);
            }

            // commit writes synchronously, so callers read the new values right after.
            editor.commit();
        }

        return result;
    }

    private void querySkuDetails() {
        // Asks for every purchasable's sku, in the Array's order.
        List<String> skus = new ArrayList<>();

        for (Purchasable purchasable : purchasables) {
            skus.add(purchasable.sku);
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode != BillingClient.BillingResponse.OK) {
                    return;
                }

                // A purchasable with no matching detail keeps its earlier skuDetails, null at
                // first.
                for (Purchasable purchasable : purchasables) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equals(purchasable.sku)) {
                            purchasable.skuDetails = skuDetails;
                        }
                    }
                }

                // The listener gets the whole list, including skus that match no purchasable.
                listener.onSkuDetailsResponse(skuDetailsList);
            }
        });
    }

    public void purchaseItem(Activity activity, SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * Store answer to a purchase flow; ownership is read again after a successful one.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A cancelled or failed flow leaves stored ownership unchanged; the listener hears the
        // code either way.
        if (responseCode == BillingClient.BillingResponse.OK) {
            refreshPurchases();
        }

        listener.onPurchasesUpdated(responseCode, purchases);
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
