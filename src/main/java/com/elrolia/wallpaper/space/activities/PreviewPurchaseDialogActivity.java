/*
 * Offers a single locked planet and a five-planet pack for purchase on a dialog-style screen. The
 * planet comes from the "PLANET_KEY" extra and the opening screen from "SOURCE". Both SKUs are
 * resolved through the planet settings, and their prices arrive in the billing helper's SKU
 * details callback, which fills the buttons and the pack discount label. A buy tap launches
 * billing and starts the tracked purchase flow. The purchases callback then ends the flow as
 * complete, cancelled or failed, and closes the screen on a matching purchase.
 */
package com.elrolia.wallpaper.space.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.elrolia.wallpaper.base.BillingHelper;
import com.elrolia.wallpaper.space.AndroidPlanetSettings;
import com.elrolia.wallpaper.space.R;
import com.elrolia.wallpaper.space.SpaceBillingHelper;
import com.elrolia.wallpaper.space.TrackerHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

@SuppressWarnings("Convert2Diamond")
public class PreviewPurchaseDialogActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private TrackerHelper trackerHelper;

    private SpaceBillingHelper billingHelper;
    private String planetSku, planetKey, planetPackSku;
    /**
     * Resolved through getSku in the same way as a planet key.
     */
    private final String planetPackKey = "5_planet_pack";
    /**
     * Null until the SKU details callback finds the matching SKU; the buy listeners treat null as
     * billing being unavailable.
     */
    private SkuDetails planetSkuDetails, planetPackSkuDetails;
    private AndroidPlanetSettings planetSettings;
    private String viewSource = "n/a";
    /**
     * SKU of the last launched purchase, reported by every purchase callback; it stays "n/a" when
     * none was launched, and a completion for "n/a" ends the flow without logging.
     */
    private String activePurchaseSku = "n/a";

    private void echo(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private BillingHelper.BillingUpdatesListener billingUpdatesListener = new BillingHelper.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            // An OK code with a null list fails this test and reaches the error branch below.
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // Only purchases of this screen's two SKUs count. The first match logs
                    // completion and resets the shared flow, so a second match in the same list
                    // logs nothing more.
                    if (purchase.getSku().equals(planetSku) || purchase.getSku().equals(planetPackSku)) {
                        trackerHelper.trackPurchaseComplete(activePurchaseSku);
                        finish();
                    }
                }
            } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                echo("Purchase cancelled");
                trackerHelper.trackPurchaseCancelled(activePurchaseSku);
            } else {
                echo("Error " + responseCode + ", If you have any issues please contact us at support@mail.example");
                trackerHelper.trackPurchaseError(activePurchaseSku, responseCode);
            }
        }

        @Override
        public void onPurchasesInitiallyUpdated(int responseCode, @Nullable List<Purchase> purchases) {

        }

        @Override
        public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
            // The defaults stay when a SKU is missing from the list; "N/A" then makes
            // getPercentage fall back to its default.
            String planetPrice = "N/A", planetPackPrice = "N/A";
            for (SkuDetails skuDetail : skuDetailsList) {
                if (skuDetail.getSku().equals(planetSku)) {
                    planetPrice = skuDetail.getPrice();
                    planetSkuDetails = skuDetail;
                }
                if (skuDetail.getSku().equals(planetPackSku)) {
                    planetPackPrice = skuDetail.getPrice();
                    planetPackSkuDetails = skuDetail;
                }
            }
            updatePrices(planetPrice, planetPackPrice);
        }


    };

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_purchase_dialog);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Built without SharedPreferences, so it listens to no preference changes and is never
        // destroyed here.
        trackerHelper = new TrackerHelper(mFirebaseAnalytics);

        planetKey = this.getIntent().getStringExtra("PLANET_KEY");
        viewSource = this.getIntent().getStringExtra("SOURCE");

        planetSettings = new AndroidPlanetSettings(this);

        planetSku = planetSettings.getSku(planetKey);
        planetPackSku = planetSettings.getSku(planetPackKey);

        // Purchase and SKU details results come back through billingUpdatesListener above.
        billingHelper = new SpaceBillingHelper(this, billingUpdatesListener, AndroidPlanetSettings.getPurchasablePlanets(),
                getSharedPreferences("preferences", MODE_PRIVATE));

        Button planetBuyButton = findViewById(R.id.planetBuyButton);
        planetBuyButton.setOnClickListener(buyPlanetClickListener);

        ImageView planetImageView = (ImageView) findViewById(R.id.planetImageView);
        planetImageView.setOnClickListener(buyPlanetClickListener);

        // planetKey must not be null, since a switch on a null String throws; keys other than
        // these five keep the layout's default image.
        switch (planetKey) {
            case "jupiter":
                planetImageView.setImageResource(R.drawable.thumb_jupiter);
                break;
            case "saturn":
                planetImageView.setImageResource(R.drawable.thumb_saturn);
                break;
            case "uranus":
                planetImageView.setImageResource(R.drawable.thumb_uranus);
                break;
            case "neptune":
                planetImageView.setImageResource(R.drawable.thumb_neptune);
                break;
            case "pluto":
                planetImageView.setImageResource(R.drawable.thumb_pluto);
                break;
        }

        Button planetPackBuyButton = (Button) findViewById(R.id.planetPackBuyButton);
        planetPackBuyButton.setOnClickListener(buyPlanetPackClickListener);

        ImageView planetPackImageView = (ImageView) findViewById(R.id.planetPackImageView);
        planetPackImageView.setOnClickListener(buyPlanetPackClickListener);

        // These are placeholders until prices arrive; ".." cannot be parsed, so the label shows
        // the default 30% saving.
        updatePrices("..", "..");

        Button button = (Button) findViewById(R.id.cancelButton);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The pack is hidden when fewer than 4 planets are locked; the locked list holds the pack
        // too. INVISIBLE keeps its space in the layout.
        if (planetSettings.getPlanetsLocked().size < 5) {
            findViewById(R.id.planetPackConstraintLayout).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Rebuilt on each call, first with placeholders and again when SKU details arrive. A saving
     * under 5% hides the label, including a negative saving when the pack costs more than five
     * planets.
     */
    private void updatePrices(String planetPrice, String planetPackPrice) {
        Button planetBuyButton = findViewById(R.id.planetBuyButton);
        planetBuyButton.setText("BUY " + planetKey + "\n" + planetPrice);
        Button planetPackBuyButton = (Button) findViewById(R.id.planetPackBuyButton);
        planetPackBuyButton.setText("5 PLANET PACK\n" + planetPackPrice);

        int percentage = getPercentage(planetPrice, planetPackPrice);

        String subtitleLabel = "SAVE " + percentage + "%";

        if (percentage < 5) {
            subtitleLabel = "";
        }

        TextView planetPackSubtitleLabel = findViewById(R.id.planetPackSubtitleLabel);
        planetPackSubtitleLabel.setText(subtitleLabel);
    }

    /**
     * Strips everything but digits and dots, then compares the pack price with five single
     * planets. Example: "$1.99" and "$6.99" give 6.99 / 9.95 = 0.7025, which truncates to 70, so
     * 30 is returned. Any parse failure returns 30.
     */
    private int getPercentage(String planetPrice, String planetPackPrice) {
        try {
            float planetFinalPrice = Float.valueOf(planetPrice.replaceAll("[^\\d.]", ""));
            float planetPackFinalPrice = Float.valueOf(planetPackPrice.replaceAll("[^\\d.]", ""));
            return 100 - (int) ((planetPackFinalPrice / (planetFinalPrice * 5)) * 100);
        } catch (Exception e) {
            return 30;
        }
    }

    View.OnClickListener buyPlanetPackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Missing details mean the SKU has not come back from billing. The error is tracked
            // with its own code, -130 for the pack and -131 for the single planet, and no purchase
            // is launched.
            if (planetPackSkuDetails == null) {
                echo("In-app purchases not available. Please check your connection and try again later.");
                trackerHelper.trackPurchaseError(planetPackSku, -130);
            } else {
                // Set before billing is launched, so the purchase callbacks report this SKU; the
                // flow is marked started after the launch call returns.
                activePurchaseSku = planetPackSku;
                billingHelper.purchaseItem(PreviewPurchaseDialogActivity.this, planetPackSkuDetails);
                trackerHelper.trackPurchaseStarted(planetPackSku, viewSource);
            }
        }
    };

    View.OnClickListener buyPlanetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (planetSkuDetails == null) {
                echo("In-app purchases not available. Please check your connection and try again later.");
                trackerHelper.trackPurchaseError(planetSku, -131);
            } else {
                activePurchaseSku = planetSku;
                billingHelper.purchaseItem(PreviewPurchaseDialogActivity.this, planetSkuDetails);
                trackerHelper.trackPurchaseStarted(planetSku, viewSource);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The billing helper created in onCreate is torn down with the screen.
        billingHelper.destroy();
        super.onDestroy();
    }
}
