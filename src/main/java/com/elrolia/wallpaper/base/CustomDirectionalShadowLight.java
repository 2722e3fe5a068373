package com.elrolia.wallpaper.base;

import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;

/**
 * The sun's directional light. It takes DirectionalShadowLight's shadow map and viewport
 * arguments, but nothing draws a shadow map, so it allocates no frame buffer and ignores them.
 */
public class CustomDirectionalShadowLight extends DirectionalLight {

    public CustomDirectionalShadowLight(int shadowMapWidth, int shadowMapHeight, float shadowViewportWidth, float shadowViewportHeight, float shadowNear, float shadowFar) {
    }
}
