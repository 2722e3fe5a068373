/*
 * Shows a purchasable planet pack as a preference row whose buy button carries the price. A click
 * on the button or anywhere on the row goes to the preference's own click listener. setPrice
 * stores the text and calls notifyChanged so that onBindView writes it onto the button.
 */
package com.elrolia.wallpaper.space.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrolia.wallpaper.space.R;

public class PlanetPackPreference extends Preference implements PurchasablePreference
{
    /**
     * This text is shown on the button until setPrice supplies the real price.
     */
    private String price = "..";

    private final View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Goes to the listener set with setOnPreferenceClickListener, passing this preference
            // rather than the clicked view.
            getOnPreferenceClickListener().onPreferenceClick(PlanetPackPreference.this);
        }
    };

    public PlanetPackPreference(Context context) {
        super(context);
    }

    public PlanetPackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlanetPackPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        View view = super.onCreateView(parent);

        View btn = view.findViewById(R.id.planetPreferenceBuyBtn);

        btn.setOnClickListener(onClickListener);

        view.setOnClickListener(onClickListener);

        return view;
    }

    @Override
    protected void onBindView(View view)
    {
        Button btn = view.findViewById(R.id.planetPreferenceBuyBtn);
        btn.setText(price);

        super.onBindView(view);
    }

    @Override
    public void setPrice(String price)
    {
        this.price  = price;
        notifyChanged();
    }
}
