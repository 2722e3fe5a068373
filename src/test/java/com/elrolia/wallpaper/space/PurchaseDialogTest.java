/*
 * Opens the purchase dialog activity with the intent that AndroidPlanetSettings.openPlanetPurchase
 * starts for saturn. Tests then drive the dialog by calling its billing listener and helper
 * callbacks directly, and check views, toasts and the last analytics event. BillingTest.reset runs
 * before and after every test to clear the billing state that tests share.
 */
package com.elrolia.wallpaper.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.elrolia.wallpaper.base.BillingHelper;
import com.elrolia.wallpaper.space.activities.PreviewPurchaseDialogActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogTest {

    private PreviewPurchaseDialogActivity dialog;

    @Before @After
    public void reset() {
        BillingTest.reset();
    }

    /** Opened as the preview's purchase button opens it. */
    private void open() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent the settings start is taken from the application's shadow and handed to
        // buildActivity, so the dialog gets the same extras the preview would send, with
        // primaryButton as the source.
        new AndroidPlanetSettings(app).openPlanetPurchase("saturn", "primaryButton");
        dialog = Robolectric.buildActivity(PreviewPurchaseDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Prices as the store would answer them; the stand-in sells nothing. */
    private void prices(String planet, String pack) {
        // The dialog's private listener is read by reflection and given SkuDetails made from a SKU
        // id and a price string.
        BillingHelper.BillingUpdatesListener listener = ReflectionHelpers.getField(dialog, "billingUpdatesListener");
        listener.onSkuDetailsResponse(Arrays.asList(new SkuDetails("saturn_sku_main", planet), new SkuDetails("5_planet_pack_sku_main", pack)));
    }

    private BillingHelper billing() {
        return ReflectionHelpers.getField(dialog, "billingHelper");
    }

    private Bundle lastEvent() {
        // The bundle of the most recent logged event; the list must not be empty when this is
        // called.
        List<android.util.Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(dialog).events;
        return events.get(events.size() - 1).second;
    }

    @Test
    public void offersPlanetAndPackUnpaidRefusesToBuyWithoutPricesAndCancels() {
        open();
        assertEquals(R.drawable.thumb_saturn, shadowOf(((ImageView) dialog.findViewById(R.id.planetImageView)).getDrawable()).getCreatedFromResId());
        // Before any prices arrive, both buttons show N/A and the pack's subtitle shows its
        // initial saving text.
        assertEquals("BUY saturn\nN/A", text(R.id.planetBuyButton));
        assertEquals("5 PLANET PACK\nN/A", text(R.id.planetPackBuyButton));
        assertEquals("SAVE 30%", text(R.id.planetPackSubtitleLabel));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.planetPackConstraintLayout).getVisibility());

        dialog.findViewById(R.id.planetBuyButton).performClick();
        // Buying without prices is refused: a toast is shown, the checkout step is logged as error
        // -131, and the dialog stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In-app purchases not available"));
        assertTrue(lastEvent().getString(FirebaseAnalytics.Param.CHECKOUT_STEP).startsWith("error -131:"));
        assertFalse(dialog.isFinishing());

        dialog.findViewById(R.id.cancelButton).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void storePricesSetTheButtonsAndSavingsLabelWhichIsDroppedBelowFivePercent() {
        open();
        prices("$0.99", "$3.99");
        assertEquals("BUY saturn\n$0.99", text(R.id.planetBuyButton));
        assertEquals("5 PLANET PACK\n$3.99", text(R.id.planetPackBuyButton));
        // Five planets at $0.99 come to $4.95, against a pack at $3.99, and this is labelled a 20%
        // saving. At $1.00 and $4.80 the saving is 4%, below the five-percent cutoff in the test's
        // name, so the label is cleared.
        assertEquals("SAVE 20%", text(R.id.planetPackSubtitleLabel));
        prices("$1.00", "$4.80");
        assertEquals("", text(R.id.planetPackSubtitleLabel));
    }

    @Test
    public void storeRefusalAndCancellationAreShownAndLoggedAndKeepTheDialogOpen() {
        open();
        prices("$0.99", "$3.99");
        dialog.findViewById(R.id.planetPackBuyButton).performClick();
        // Idling the main looper lets work posted by the click run before the toast and the event
        // are read; the refusal code 3 is shown and logged with the source and the pack's SKU.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error 3,"));
        assertEquals("error 3:primaryButton", lastEvent().getString(FirebaseAnalytics.Param.CHECKOUT_STEP));
        assertEquals("5_planet_pack_sku_main", lastEvent().getString(FirebaseAnalytics.Param.CHECKOUT_OPTION));

        // A USER_CANCELED result with a null purchase list must show the cancellation toast and
        // keep the dialog open.
        billing().onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void aPurchaseOfTheOfferedPlanetIsStoredUnlocksItAndClosesTheDialog() {
        open();
        // An OK update containing saturn's SKU must close the dialog and store saturn_sku_owned; a
        // fresh AndroidPlanetSettings reading those preferences then reports saturn as unlocked.
        BillingClient.ownedPurchases.add(new Purchase("saturn_sku_main"));
        billing().onPurchasesUpdated(BillingClient.BillingResponse.OK, new ArrayList<>(BillingClient.ownedPurchases));
        assertTrue(dialog.isFinishing());
        assertTrue(dialog.getSharedPreferences("preferences", 0).getBoolean("saturn_sku_owned", false));
        assertFalse(new AndroidPlanetSettings(dialog).isLocked("saturn"));
    }

    @Test
    public void packOfferHiddenOnceFewerThanFourPlanetsAreLocked() {
        // Two planets the wallpaper already knows as owned.
        AndroidPlanetSettings.getPurchasablePlanets().get(0).isPurchased = true;
        AndroidPlanetSettings.getPurchasablePlanets().get(1).isPurchased = true;
        open();
        // The pack panel is made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.planetPackConstraintLayout).getVisibility());
    }
}
