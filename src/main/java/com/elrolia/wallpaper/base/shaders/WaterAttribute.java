package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;

/**
 * A moving water highlight: the material's normal texture is read twice, scrolled by (speedU,
 * speedV) and by (speedU2, speedV) texture units per second; the difference of the two tilts the
 * normal of a Blinn-Phong highlight of the given strength.
 */
public class WaterAttribute extends Attribute {
    public final static String Alias = "water";
    public final static long Type = register(Alias);

    public float speedU, speedV, speedU2, strength;

    public WaterAttribute(long type, float speedU, float speedV, float speedU2, float strength) {
        super(type);
        this.speedU = speedU;
        this.speedV = speedV;
        this.speedU2 = speedU2;
        this.strength = strength;
    }

    @Override
    public Attribute copy() {
        return new WaterAttribute(type, speedU, speedV, speedU2, strength);
    }

    @Override
    public int compareTo(Attribute o) {
        return (int) (type - o.type);
    }
}
