/*
 * Shows one planet as a checkbox preference that can be locked behind a purchase and may offer a
 * settings icon. setLocked, setHasSettings and setPrice only store state and call notifyChanged,
 * and onBindView turns that state into the row. A locked row is greyed out except for its buy
 * button, which shows the price, and tapping the row does not toggle the box. The settings and buy
 * buttons report clicks, with the preference key, to their own listeners, separate from the
 * checkbox toggle.
 */
package com.elrolia.wallpaper.space.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrolia.wallpaper.space.R;

public class PlanetPreference extends CheckBoxPreference implements PurchasablePreference
{
    private boolean isLocked = false;
    private boolean hasSettings = false;
    private OnPlanetPreferenceClickListener onSettingsClickListener = null;
    private OnPlanetPreferenceClickListener onPurchaseClickListener = null;
    private String price = "..";

    public PlanetPreference(Context context) {
        super(context);
    }

    public PlanetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlanetPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        View view = super.onCreateView(parent);

        AppCompatImageView settingsButton = view.findViewById(R.id.planetPreferenceSettingsBtn);

        settingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Listeners are read at click time, so they may be set after the view exists, and
                // a null listener turns the click into a no-op.
                if (onSettingsClickListener != null)
                {
                    onSettingsClickListener.onClick(v, getKey());
                }
            }
        });

        Button buyButton = view.findViewById(R.id.planetPreferenceBuyBtn);

        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onPurchaseClickListener != null)
                {
                    onPurchaseClickListener.onClick(v, getKey());
                }
            }
        });

        return view;
    }

    @Override
    protected void onClick()
    {
        // A locked planet stays off until it is bought.
        if (!isLocked)
        {
            super.onClick();
        }
    }

    @Override
    protected void onBindView(View view)
    {
        AppCompatImageView settingsButton = view.findViewById(R.id.planetPreferenceSettingsBtn);
        Button buyButton = view.findViewById(R.id.planetPreferenceBuyBtn);

        if (isLocked)
        {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setText(price);

            // Turning this off stops super.onBindView from reapplying the preference's own enabled
            // state over the whole row. That would undo the custom state set here, including the
            // exception for the buy button.
            setShouldDisableView(false);
            setEnabledStateOnViews(view, false);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the button's space, so the row's layout does not
            // shift when a planet becomes unlocked.
            buyButton.setVisibility(View.INVISIBLE);

            setShouldDisableView(false);
            setEnabledStateOnViews(view, true);
        }

        if (hasSettings)
        {
            settingsButton.setVisibility(View.VISIBLE);
        }
        else
        {
            settingsButton.setVisibility(View.INVISIBLE);
        }

        super.onBindView(view);
    }

    // Recursively sets the enabled state, leaving the buy button always enabled
    private void setEnabledStateOnViews(View v, boolean enabled)
    {
        // The buy button is skipped so a locked planet can still be bought. Every other view in
        // the subtree, including the root passed in, gets the given state.
        if (v.getId() != R.id.planetPreferenceBuyBtn)
        {
            v.setEnabled(enabled);
        }

        if (v instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup) v;
            // Walks the children from last to first. The order does not change the result, since
            // each child is set on its own.
            for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                setEnabledStateOnViews(vg.getChildAt(i), enabled);
            }
        }
    }

    public void setOnSettingsClickListener(OnPlanetPreferenceClickListener onSettingsClickListener) {
        this.onSettingsClickListener = onSettingsClickListener;
    }

    public void setOnPurchaseClickListener(OnPlanetPreferenceClickListener onPurchaseClickListener) {
        this.onPurchaseClickListener = onPurchaseClickListener;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
        notifyChanged();
    }

    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = hasSettings;
        notifyChanged();
    }

    @Override
    public void setPrice(String price)
    {
        this.price  = price;
        notifyChanged();
    }

    public interface OnPlanetPreferenceClickListener
    {
        void onClick(View v, String key);
    }
}
