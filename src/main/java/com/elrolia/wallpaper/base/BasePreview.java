/*
 * Finds the package's own wallpaper service by asking the package manager for services that answer
 * the wallpaper service intent, then hands that component to the system's live wallpaper chooser.
 */
package com.elrolia.wallpaper.base;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

/**
 * Launcher activity: opens the system's live wallpaper preview of this package's wallpaper
 * service, then closes.
 */
public class BasePreview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(getPackageName());
        // Takes the first match; if the package declares no wallpaper service, get(0) throws
        // IndexOutOfBoundsException.
        String serviceName = getPackageManager().queryIntentServices(service, 0).get(0).serviceInfo.name;

        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The chooser gets this package plus the class name it found.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, serviceName));
        startActivity(intent);
        // The activity sets no content, so it closes once the chooser starts.
        finish();
    }
}
