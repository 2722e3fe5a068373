/*
 * A callback for changes to whether the wallpaper is in preview mode.
 */
package com.elrolia.wallpaper.base;

public interface PreviewStateListener {
    void previewStateChange(boolean isPreview);
}
