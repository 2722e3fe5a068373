/*
 * A settings row for picking a wallpaper scene, with use, buy and preview buttons. It stores its
 * state in one of two ways: as a boolean under its own key, or, when given a group name, as its
 * key under that group, so that only one row in the group is selected at a time. Each time a row
 * view is created or bound, the stored value is read back into isActive and the click handlers are
 * wired up. Which buttons show depends on isLocked: a locked row shows buy and preview, an
 * unlocked one shows use. The setters call notifyChanged so the row is bound again.
 */
package com.elrolia.wallpaper.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrolia.wallpaper.space.R;

public class CustomBooleanPreference extends Preference {

    /**
     * isLocked decides which buttons onBindView shows, and it makes the use handler ignore clicks.
     */
    private boolean isLocked = false, hasSettings = false;
    private OnCustomPreferenceClickListener onPurchaseClickListener = null, onPreviewClickListener = null, onUseClickListener = null;
    private String price = "..";
    /**
     * A copy of the stored value, refreshed from getValue before drawing, that picks the use
     * button's label and colour.
     */
    private boolean isActive = false;

    private String groupName = null;
    private Boolean groupDefault = false;

    public CustomBooleanPreference(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads groupName and groupDefault. They are matched by attribute name
     * in any namespace, and groupDefault falls back to true if it can't be read as a boolean.
     */
    public CustomBooleanPreference(Context context, AttributeSet set) {
        super(context, set);

        for(int i = 0; i < set.getAttributeCount(); i++) {
            String name = set.getAttributeName(i);

            if(name.equals("groupName")) {
                groupName = set.getAttributeValue(i);
            }

            if(name.equals("groupDefault")) {
                groupDefault = set.getAttributeBooleanValue(i, true);
            }
        }
    }

    public CustomBooleanPreference(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * In a group, the row is active when the group's stored string equals this key. For example,
     * with group "scene", key "stars", groupDefault true and nothing stored yet, the default
     * "stars" is returned, which matches, so the result is true.
     */
    protected boolean getValue() {
        if(groupName == null) {
            return getSharedPreferences().getBoolean(getKey(), false);
        }
        else
        {
            String defaultValue = groupDefault ? getKey() : "";
            return getSharedPreferences()
                    .getString(groupName, defaultValue)
                    .equals(getKey());
        }
    }

    /**
     * In group mode, writing false changes nothing. A row is only deselected when another row in
     * the group writes its own key over this one. commit writes synchronously, so the getValue
     * call right after it sees the new value.
     */
    protected void setValue(boolean value) {
        if(groupName == null) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(getKey(), value);
            editor.commit();
        }
        else
        {
            if(value) {
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString(groupName, getKey());
                editor.commit();
            }
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View result = super.onCreateView(parent);

        setActive(getValue());
        bindClickEvents(result);

        return result;
    }

    /**
     * Toggles the stored value, then tells the listener, then reads the value back. In group mode
     * a second click on the active row leaves it active, because setValue ignores false.
     */
    private View.OnClickListener onUse = new View.OnClickListener() {
        public void onClick(View view) {
            if(isLocked) return;
            setValue(!getValue());

            if(onUseClickListener != null) {
                onUseClickListener.onClick(getKey(), "scenePreferenceUseBtn");
            }

            setActive(getValue());
        }
    };

    private View.OnClickListener onBuy = new View.OnClickListener() {
        public void onClick(View view) {
            if(onPurchaseClickListener != null) {
                onPurchaseClickListener.onClick(getKey(), "scenePreferenceBuyBtn");
            }
        }
    };

    private View.OnClickListener onPreview = new View.OnClickListener() {
        public void onClick(View view) {
            if(onPreviewClickListener != null) {
                onPreviewClickListener.onClick(getKey(), "scenePreferencePreviewBtn");
            }
        }
    };

    private void bindClickEvents(View view) {
        Button useBtn = view.findViewById(R.id.scenePreferenceUseBtn);
        useBtn.setOnClickListener(onUse);

        Button buyBtn = view.findViewById(R.id.scenePreferenceBuyBtn);
        buyBtn.setOnClickListener(onBuy);

        AppCompatImageView previewBtn = view.findViewById(R.id.scenePreferencePreviewBtn);
        previewBtn.setOnClickListener(onPreview);

        // A tap anywhere on the row also acts as the use button.
        view.setOnClickListener(onUse);
    }

    @Override
    protected void onClick() {
        super.onClick();
    }

    @Override
    protected void onBindView(View view) {
        // Bindings are refreshed on every bind, because the row's views can be recreated.
        setActive(getValue());
        bindClickEvents(view);

        AppCompatImageView previewBtn = view.findViewById(R.id.scenePreferencePreviewBtn);
        Button buyBtn = view.findViewById(R.id.scenePreferenceBuyBtn);
        Button useBtn = view.findViewById(R.id.scenePreferenceUseBtn);

        if(isLocked) {
            buyBtn.setVisibility(View.VISIBLE);
            buyBtn.setText(price);

            previewBtn.setVisibility(View.VISIBLE);

            useBtn.setVisibility(View.GONE);

            setSummary(R.string.purchase_summary);
        } else {
            buyBtn.setVisibility(View.GONE);
            previewBtn.setVisibility(View.GONE);

            useBtn.setVisibility(View.VISIBLE);
            setSummary("");

            if(isActive) {
                useBtn.setText(R.string.active_button);
                useBtn.setBackgroundColor(getContext().getResources().getColor(R.color.GrayActive));
            } else {
                useBtn.setText(R.string.use_button);
                useBtn.setBackgroundColor(getContext().getResources().getColor(R.color.BlueUse));
            }
        }

        // The summary is set before the superclass binds, so the title and summary views show the
        // text for the current locked state.
        super.onBindView(view);
    }

    public void setOnPreviewClickListener(OnCustomPreferenceClickListener listener) {
        onPreviewClickListener = listener;
    }

    public void setOnPurchaseClickListener(OnCustomPreferenceClickListener listener) {
        onPurchaseClickListener = listener;
    }

    public void setOnUseClickListener(OnCustomPreferenceClickListener listener) {
        onUseClickListener = listener;
    }

    public void setLocked(boolean value) {
        isLocked = value;

        notifyChanged();
    }

    public void setActive(boolean value) {
        isActive = value;

        notifyChanged();
    }

    public void setPrice(String value) {
        price = value;
        notifyChanged();
    }

    /**
     * The second argument names the button that was tapped. For taps on the row itself it is still
     * "scenePreferenceUseBtn".
     */
    public interface OnCustomPreferenceClickListener {
        void onClick(String preferenceKey, String buttonID);
    }

}
