package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;

/**
 * Lights the material per pixel; a normal texture on the same material is used as its normal map.
 */
public class PerPixelLightingShaderAttribute extends Attribute {
    public final static String Alias = "perPixelLighting";
    public final static long Type = register(Alias);

    public PerPixelLightingShaderAttribute(long type) {
        super(type);
    }

    @Override
    public Attribute copy() {
        return new PerPixelLightingShaderAttribute(type);
    }

    @Override
    public int compareTo(Attribute o) {
        return (int) (type - o.type);
    }
}
