package com.elrolia.wallpaper.base.animations;

/**
 * Anything that moves on with each frame's delta, in seconds.
 */
public interface Animatable {
    void animate(float delta);
}
