/*
 * Checks CustomBooleanPreference rows on a PreferenceActivity under Robolectric. On an unlocked
 * row, the Use button and a click on the row itself both toggle the stored boolean, show "Use" or
 * "Active", and report a Use click. On a locked row, Use is hidden, the buy button shows the
 * price, and buy and preview clicks only reach the listeners. Preferences that share a group name
 * store the key of their one active member under that name.
 */
package com.elrolia.wallpaper.base;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elrolia.wallpaper.space.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomBooleanPreferenceTest {

    public static class Host extends PreferenceActivity {}

    private Host activity;
    private PreferenceScreen screen;
    /**
     * One entry per listener call, in order: the key, then the button id name as the listener
     * receives it.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void host() {
        // setup runs the activity through its lifecycle so the preference manager exists before a
        // screen is created.
        activity = Robolectric.buildActivity(Host.class).setup().get();
        screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        activity.setPreferenceScreen(screen);
    }

    /** Adds the preference with the row layout a caller's XML names and returns its row. */
    private View row(CustomBooleanPreference preference, String key) {
        preference.setKey(key);
        // The id lookups in these tests only find views defined by this row layout.
        preference.setLayoutResource(R.layout.custom_boolean_preference);
        // A single listener serves all three buttons. The asserted strings show the button
        // argument printing as its id name.
        CustomBooleanPreference.OnCustomPreferenceClickListener listener = (k, button) -> clicks.add(k + " " + button);
        preference.setOnUseClickListener(listener);
        preference.setOnPurchaseClickListener(listener);
        preference.setOnPreviewClickListener(listener);
        screen.addPreference(preference);
        // Passing no convertView builds a new row. The tests keep that row and rebind it later.
        return preference.getView(null, null);
    }

    private String use(CustomBooleanPreference preference, View row) {
        // Rebinding the same view refreshes its buttons from the preference's current state, so
        // changes show without building a new row.
        preference.getView(row, null);
        Button use = row.findViewById(R.id.scenePreferenceUseBtn);
        // A Use button that is not visible reads as "", which is how a locked row shows up in the
        // assertions.
        return use.getVisibility() == View.VISIBLE ? use.getText().toString() : "";
    }

    @Test
    public void useTogglesItsBooleanWhileALockedRowOffersBuyAndPreviewOnly() {
        CustomBooleanPreference scene = new CustomBooleanPreference(activity);
        View row = row(scene, "scene");
        assertEquals("Use", use(scene, row));
        row.findViewById(R.id.scenePreferenceUseBtn).performClick();
        assertEquals("Active", use(scene, row));
        assertEquals(true, screen.getSharedPreferences().getBoolean("scene", false));
        // A row click on an unlocked row toggles back to "Use" and is reported as a second Use
        // click.
        row.performClick();
        assertEquals("Use", use(scene, row));

        scene.setLocked(true);
        scene.setPrice("1 €");
        // Once locked, the Use button is no longer visible.
        assertEquals("", use(scene, row));
        Button buy = row.findViewById(R.id.scenePreferenceBuyBtn);
        assertEquals("1 €", buy.getText().toString());
        buy.performClick();
        row.findViewById(R.id.scenePreferencePreviewBtn).performClick();
        // A row click on a locked row reports nothing and changes nothing. The list ends at the
        // preview click and the boolean stays false.
        row.performClick();
        assertEquals(false, screen.getSharedPreferences().getBoolean("scene", false));
        assertEquals("[scene scenePreferenceUseBtn, scene scenePreferenceUseBtn, scene scenePreferenceBuyBtn, scene scenePreferencePreviewBtn]", clicks.toString());
    }

    @Test
    public void aGroupStoresTheKeyOfItsOneActiveMember() {
        // Both members name the group "scenes", but only the first is marked as its default, so it
        // starts as Active.
        AttributeSet first = Robolectric.buildAttributeSet().addAttribute(R.attr.groupName, "scenes").addAttribute(R.attr.groupDefault, "true").build();
        AttributeSet second = Robolectric.buildAttributeSet().addAttribute(R.attr.groupName, "scenes").build();
        CustomBooleanPreference a = new CustomBooleanPreference(activity, first), b = new CustomBooleanPreference(activity, second);
        View rowA = row(a, "a"), rowB = row(b, "b");
        assertEquals("Active Use", use(a, rowA) + " " + use(b, rowB));
        // Use on b makes b active and a inactive. Clicking b's row again keeps b active instead of
        // toggling it off.
        rowB.findViewById(R.id.scenePreferenceUseBtn).performClick();
        rowB.performClick();
        assertEquals("Use Active", use(a, rowA) + " " + use(b, rowB));
        // The group keeps one string, the active member's key, rather than a boolean per member.
        assertEquals("b", screen.getSharedPreferences().getString("scenes", null));
    }
}
