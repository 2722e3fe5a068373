package com.elrolia.wallpaper.base;

/**
 * Anything that follows the screen size.
 */
public interface Resizable {
    void resize(int width, int height);
}
