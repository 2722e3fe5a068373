package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.math.Vector3;

/**
 * Draws the material as a sunlit atmosphere shell around a planet of radius R_INNER, RADIUS
 * thick. k_ray and k_mie are the Rayleigh and Mie scattering per colour, ph_ray and ph_mie their
 * strengths, k_mie_ex how fast the haze turns opaque along the view ray.
 */
public class AtmosphereAttribute extends Attribute {
    public final static String Alias = "atmosphere";
    public final static long Type = register(Alias);

    public float R_INNER, RADIUS, ph_ray, ph_mie, k_mie_ex;
    public Vector3 k_ray = new Vector3();
    public Vector3 k_mie = new Vector3();

    public AtmosphereAttribute(long type) {
        super(type);
    }

    @Override
    public Attribute copy() {
        AtmosphereAttribute a = new AtmosphereAttribute(type);
        a.R_INNER = R_INNER;
        a.RADIUS = RADIUS;
        a.k_ray.set(k_ray);
        a.k_mie.set(k_mie);
        a.ph_ray = ph_ray;
        a.ph_mie = ph_mie;
        a.k_mie_ex = k_mie_ex;
        return a;
    }

    @Override
    public int compareTo(Attribute o) {
        return (int) (type - o.type);
    }
}
