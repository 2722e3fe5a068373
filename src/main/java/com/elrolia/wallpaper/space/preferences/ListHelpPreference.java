/*
 * Extends a list preference with a help icon in its row. A click on the icon goes, with the
 * preference key, to the listener set through setOnButtonClickListener. A click elsewhere on the
 * row still opens the list as usual. The icon is looked up by id in the row view, so the
 * preference's layout must contain it.
 */
package com.elrolia.wallpaper.space.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrolia.wallpaper.space.R;

public class ListHelpPreference extends ListPreference
{
    private OnListHelpPreferenceClickListener onButtonClickListener = null;

    public ListHelpPreference(Context context) {
        super(context);
    }

    public ListHelpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        View view = super.onCreateView(parent);

        AppCompatImageView btn = view.findViewById(R.id.listHelpPreferenceHelpBtn);

        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the view is built still
                // gets clicks. With none set, the click does nothing.
                if (onButtonClickListener != null)
                {
                    onButtonClickListener.onClick(v, getKey());
                }
            }
        });

        return view;
    }

    @Override
    protected void onClick()
    {
        super.onClick();
    }

    @Override
    protected void onBindView(View view)
    {
        AppCompatImageView btn = view.findViewById(R.id.listHelpPreferenceHelpBtn);

        btn.setVisibility(View.VISIBLE);

        super.onBindView(view);
    }

    public void setOnButtonClickListener(OnListHelpPreferenceClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnListHelpPreferenceClickListener
    {
        void onClick(View v, String key);
    }
}
