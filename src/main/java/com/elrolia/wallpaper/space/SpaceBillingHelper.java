/*
 * Adapts the shared billing helper to a single planet pack. A purchasable counts as bought through
 * the pack when any purchase carries the SKU of the purchasable whose key equals the pack key.
 * When a purchase state changes, the purchasable's own key flag is set to match before the base
 * class records the purchase.
 */
package com.elrolia.wallpaper.space;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.BillingHelper;

import java.util.Iterator;
import java.util.List;

public class SpaceBillingHelper extends BillingHelper {
    public SpaceBillingHelper(Activity activity, BillingUpdatesListener listener, Array<Purchasable> purchasables, SharedPreferences sharedPreferences) {
        super(activity, listener, purchasables, sharedPreferences);
    }

    @Override
    public boolean isPurchasedAsPack(Purchasable query, List<Purchase> queryResult) {
        // The query is not used: every purchasable gets the same pack answer.
        return has5PlanetPack(queryResult);
    }

    private boolean has5PlanetPack(List<Purchase> purchases)
    {
        boolean result = false;

        // Finds the purchasable with the pack key and returns true if any purchase carries its
        // SKU.
        Iterator<Purchasable> it = AndroidPlanetSettings.getPurchasablePlanets().iterator();
        while (it.hasNext()) {
            Purchasable purchasable = it.next();
            if (purchasable.key.equals(getPackKey(null))) {
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals(purchasable.sku)) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void setAsPurchased(Purchasable purchasable, boolean isPurchased, SharedPreferences.Editor editor)
    {
        boolean wasPurchased = sharedPreferences.getBoolean(purchasable.preferenceKey, false);

        // Only changes of state write the key flag; an unchanged state leaves it as it was.
        if (!wasPurchased && isPurchased) {
            editor.putBoolean(purchasable.key, true);
        }

        if (wasPurchased && !isPurchased) {
            editor.putBoolean(purchasable.key, false);
        }

        super.setAsPurchased(purchasable, isPurchased, editor);
    }

    @Override
    public String getPackKey(Purchasable purchasable) {
        return "5_planet_pack";
    }

    @Override
    public String getPackSku(Purchasable purchasable) {
        return "5_planet_pack_sku_main";
    }
}
