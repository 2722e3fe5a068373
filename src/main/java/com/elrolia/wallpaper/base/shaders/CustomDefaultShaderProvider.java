/*
 * Chooses the shader for each renderable: it writes one #define line for each attribute of this
 * package that the material carries, and a material with none gets libGDX's DefaultShader. Any
 * other material gets a PlanetShader, built from the classpath GLSL files with DefaultShader's own
 * prefix followed by these defines. Each PlanetShader counts its own time from frame deltas and,
 * before each renderable is drawn, uploads the values of the attributes present, then lets
 * DefaultShader bind the rest and draw.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

/**
 * Gives materials with one of this package's attributes the planet shader, all others a
 * DefaultShader. DefaultShader.canRender compares the whole attribute mask, so a shader only
 * takes renderables with the same attributes as the one it was made for.
 */
public class CustomDefaultShaderProvider extends DefaultShaderProvider {
    /**
     * Each alias becomes the define name plus "Flag"; this array fixes their order in the prefix.
     */
    private static final long[] TYPES = {PerPixelLightingShaderAttribute.Type, AtmosphereAttribute.Type,
            FlowMapAttribute.Type, WaterAttribute.Type, CustomTextureAttribute.Detail};

    @Override
    protected Shader createShader(Renderable renderable) {
        // Example: perPixelLighting and water on one material give "#define
        // perPixelLightingFlag\n#define waterFlag\n".
        String prefix = "";
        for (long type : TYPES) {
            if (renderable.material.has(type)) prefix += "#define " + Attribute.getAttributeAlias(type) + "Flag\n";
        }
        if (prefix.isEmpty()) return super.createShader(renderable);
        // The custom defines follow DefaultShader's prefix, so the GLSL sees both sets of flags.
        return new PlanetShader(renderable, config, DefaultShader.createPrefix(renderable, config) + prefix);
    }

    private static String read(String name) {
        // Read from the classpath, so the GLSL files ship next to these classes.
        return Gdx.files.classpath("com/elrolia/wallpaper/base/shaders/" + name).readString();
    }

    /**
     * DefaultShader's uniforms with planet.vertex/fragment.glsl: lighting per pixel and the
     * attributes' effects, selected by the prefix.
     */
    static class PlanetShader extends DefaultShader {
        /**
         * These initialisers run after DefaultShader's constructor but before the provider calls
         * init, which looks up every registered uniform.
         */
        private final int u_flow = register("u_flow");
        private final int u_water = register("u_water");
        private final int u_detailTexture = register("u_detailTexture");
        private final int u_detailUVTransform = register("u_detailUVTransform");
        private final int u_kRay = register("u_kRay");
        private final int u_kMie = register("u_kMie");
        private final int u_shell = register("u_shell");
        /**
         * Kept per shader, so each PlanetShader counts from its own first begin.
         */
        private float time;

        PlanetShader(Renderable renderable, Config config, String prefix) {
            super(renderable, config, prefix, read("planet.vertex.glsl"), read("planet.fragment.glsl"));
        }

        @Override
        public void begin(Camera camera, RenderContext context) {
            super.begin(camera, context);
            // Grows once per begin, not once per renderable.
            time += Gdx.graphics.getDeltaTime();
        }

        @Override
        public void render(Renderable renderable, Attributes attributes) {
            // Phases are wrapped here, so the shader never sees a large time.
            FlowMapAttribute flow = attributes.get(FlowMapAttribute.class, FlowMapAttribute.Type);
            // Example: speed 0.5 at time 3.2 gives a phase of 1.6 % 1 = 0.6.
            if (flow != null) set(u_flow, time * flow.flowParameters.x % 1f, flow.flowParameters.y);
            WaterAttribute water = attributes.get(WaterAttribute.class, WaterAttribute.Type);
            if (water != null) set(u_water, time * water.speedU % 1f, time * water.speedV % 1f, time * water.speedU2 % 1f, water.strength);
            TextureAttribute detail = attributes.get(TextureAttribute.class, CustomTextureAttribute.Detail);
            if (detail != null) {
                set(u_detailTexture, detail.textureDescription);
                set(u_detailUVTransform, detail.offsetU, detail.offsetV, detail.scaleU, detail.scaleV);
            }
            AtmosphereAttribute atmosphere = attributes.get(AtmosphereAttribute.class, AtmosphereAttribute.Type);
            if (atmosphere != null) {
                set(u_kRay, atmosphere.k_ray.x, atmosphere.k_ray.y, atmosphere.k_ray.z, atmosphere.ph_ray);
                set(u_kMie, atmosphere.k_mie.x, atmosphere.k_mie.y, atmosphere.k_mie.z, atmosphere.ph_mie);
                set(u_shell, atmosphere.R_INNER, atmosphere.RADIUS, atmosphere.k_mie_ex);
            }
            // The custom uniforms are set first; DefaultShader.render then sets its own and draws.
            super.render(renderable, attributes);
        }
    }
}
