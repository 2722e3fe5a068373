/*
 * Adds a lens flare for the scene's first directional light on top of the base scene's rendering.
 * initialize builds the flare from a texture atlas and sets isCreated, which render checks before
 * drawing the flare with its own sprite batch. Drawing depends on two flags kept in step with
 * configuration: the lens_flare switch, and whether camera_type is sunset or sunrise, which
 * suppresses the flare. Planet switches fade it through onPlanetSwitchProgress, and resize keeps
 * the batch's projection matched to the screen.
 */
package com.elrolia.wallpaper.space.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.DirectionalLightsAttribute;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.Scene;
import com.elrolia.wallpaper.base.TextureRegionLensFlare;
import com.elrolia.wallpaper.space.PlanetSwitcher;
import com.elrolia.wallpaper.space.entities.PlanetEntity;

public class SpaceScene extends Scene
        implements BaseConfiguration.ConfigurationChangeListener, PlanetSwitcher.PlanetSwitchListener
{
    boolean isCreated = false;
    public LensFlare lensFlare;
    SpriteBatch lensFlareSpriteBatch;
    private boolean lensFlareEnabled = false;
    private boolean lensFlareUnavailable = false;

    @Override
    public void initialize(AssetManager assets, ModelBatch prerenderBatch, Camera camera)
    {
        // The environment must already hold a directional lights attribute with at least one
        // light. The first light decides where the flare sits.
        DirectionalLightsAttribute lightsAttribute = environment.get(DirectionalLightsAttribute.class, DirectionalLightsAttribute.Type);

        TextureAtlas lensFlareAtlas = new TextureAtlas("data/flare/flare.atlas");
        disposables.add(lensFlareAtlas);

        lensFlareSpriteBatch = new SpriteBatch();
        disposables.add(lensFlareSpriteBatch);

        // The direction is copied so the light itself is untouched, then normalised and flipped to
        // length 81. For a light shining along (0, -1, 0), the flare's source point is (0, 81, 0).
        Vector3 lightDirection = lightsAttribute.lights.get(0).direction.cpy();
        lightDirection.nor();
        lightDirection.scl(-81);

        lensFlare = new LensFlare(
                lightDirection,
                camera,
                0.16f,
                new TextureRegionLensFlare[] {
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex6"), 0.5f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex4"), 0.23f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex2"), 0.1f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex7"), 0.05f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex1"), 0.02f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex3"), 0.06f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex9"), 0.12f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex5"), 0.07f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex1"), 0.012f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex7"), 0.2f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex9"), 0.1f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex3"), 0.07f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex5"), 0.3f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex4"), 0.4f),
                    new TextureRegionLensFlare(lensFlareAtlas.findRegion("tex8"), 0.6f),
                });

        resizables.add(lensFlare);

        isCreated = true;
    }

    @Override
    public void initializeEnvironment() { }

    @Override
    public void render(ModelBatch modelBatch, Camera camera)
    {
        super.render(modelBatch, camera);

        // Before initialize runs, lensFlare and its batch are still null, so only the base scene
        // is drawn.
        if (!isCreated)
        {
            return;
        }

        renderLensFlare();
    }

    private void renderLensFlare()
    {
        if (!lensFlareEnabled || lensFlareUnavailable || !lensFlare.isInView(true))
        {
            return;
        }

        lensFlareSpriteBatch.begin();
        lensFlare.render(lensFlareSpriteBatch, false);
        lensFlareSpriteBatch.end();
    }

    @Override
    public void onConfigurationChange(String key, Boolean value)
    {
        if (key.equals("lens_flare"))
        {
            lensFlareEnabled = value;
        }
    }

    @Override
    public void onConfigurationChange(String key, String value)
    {
        if (key.equals("camera_type"))
        {
            // Sunset and sunrise suppress the flare whatever the lens_flare switch says, and any
            // other camera type makes it available again.
            lensFlareUnavailable = value.equals("sunset") || value.equals("sunrise");
        }
    }

    @Override
    public void onListenerAdded(BaseConfiguration config)
    {
        // Seeds both flags from the configuration when the listener is attached, using the same
        // sunset/sunrise rule as the change callback.
        lensFlareEnabled = config.getBool("lens_flare");
        lensFlareUnavailable = (config.getString("camera_type").equals("sunset") || config.getString("camera_type").equals("sunrise"));
    }

    @Override
    public void onPlanetSwitcherCreated() { }

    @Override
    public void onPlanetSwitchStarted(PlanetEntity planetEntity) { }

    @Override
    public void onPlanetSwitchEnded(PlanetEntity planetEntity) { }

    @Override
    public void onPlanetSwitch(PlanetEntity planetEntity) { }

    @Override
    public void onPlanetSwitchProgress(float progress)
    {
        // Opacity is 1 - tan(πp)/cos(πp), floored at 0. At p = 0 it is 1, and at p = 0.1 it is 1 -
        // 0.325/0.951 ≈ 0.66. It is 0 from about p = 0.21 to 0.79 and rises back to about 1 at p =
        // 1.
        if (lensFlare != null)
        {
            // Fade the flare out while a planet switch is in progress
            lensFlare.setOpacity((float) Math.max(0, 1 - Math.tan(3.1416 * progress) / Math.cos(3.1416 * progress)));
        }
    }
    @Override
    public void resize(int width, int height)
    {
        if (lensFlareSpriteBatch != null)
        {
            // Uses the current screen size from Gdx.graphics rather than the width and height
            // arguments, which gives the flare sprites a pixel-space projection.
            lensFlareSpriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

        super.resize(width, height);
    }
}
