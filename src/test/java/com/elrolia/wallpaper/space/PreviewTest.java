/*
 * Launches the Preview activity under Robolectric and checks that it starts the system
 * live-wallpaper change screen, naming AndroidLauncher as the component, and then finishes itself.
 */
package com.elrolia.wallpaper.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void opensTheSystemPreviewOfThisWallpaperAndFinishes() {
        // setup runs the activity through create, start and resume, so the intent has already been
        // sent when it is read.
        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();

        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(preview, AndroidLauncher.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(preview.isFinishing());
    }
}
