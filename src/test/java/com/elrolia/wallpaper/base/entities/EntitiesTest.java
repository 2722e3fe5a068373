/*
 * Runs several entities on the headless backend with a shared AssetManager, a perspective camera
 * and a ModelBatch. The batch's end copies the first queued renderable into drawn, so a test can
 * inspect what an entity submitted: its mesh part, world transform and environment. Each test
 * loads assets synchronously, creates the entity, drives a frame and disposes, and some then check
 * that everything the entity held was released.
 */
package com.elrolia.wallpaper.base.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.HeadlessGdx;
import com.elrolia.wallpaper.base.fbo.FboRenderer;
import com.elrolia.wallpaper.space.entities.SkyboxEntityV2;

import org.junit.Before;
import org.junit.Test;

public class EntitiesTest {

    private final AssetManager assets = new AssetManager();
    /**
     * A single slot. It is null when the frame queued nothing.
     */
    private final Renderable[] drawn = new Renderable[1];
    private PerspectiveCamera camera;
    private ModelBatch batch;

    @Before
    public void start() {
        HeadlessGdx.start(Application.ApplicationType.Android);
        camera = new PerspectiveCamera(67, HeadlessGdx.WIDTH, HeadlessGdx.HEIGHT);
        batch = new ModelBatch() {
            @Override public void end() {
                // The copy is taken before super.end, which flushes the queued renderables.
                drawn[0] = renderables.size > 0 ? new Renderable().set(renderables.first()) : null;
                super.end();
            }
        };
    }

    @Test
    public void particleEffectLoadsIntoTheSystemWithItsFiltersEmitsDrawsStartsOnTapAndUnloads() {
        // Both filters are Linear. The check below confirms the sun flare texture was loaded with
        // that min filter.
        ParticleSystemEntity system = new ParticleSystemEntity(assets, batch, null, camera, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ParticleEntity particle = new ParticleEntity(assets, batch, null, system, "particle.pfx");
        system.addParticleEntity(particle);
        system.loadAssets();
        assets.finishLoading();
        system.create();
        assertEquals(Texture.TextureFilter.Linear, assets.get("data/sun_flare.png", Texture.class).getMinFilter());
        // A 0.1 s step yields 10 particles in the first controller. The one renderable drawn for
        // the system then covers 10 elements of its mesh part.
        system.animate(0.1f);
        assertEquals(10, particle.particleEffect.getControllers().first().particles.size);
        batch.begin(camera);
        system.render();
        batch.end();
        assertEquals(10, drawn[0].meshPart.size);

        // The camera is updated first so that unproject uses its current matrices.
        camera.update();
        // A middle-button tap at the centre of the 540x960 screen moves the effect to the point
        // unprojected there at depth 0.94.
        particle.onTap(270, 480, Input.Buttons.MIDDLE, 0, camera);
        Vector3 at = camera.unproject(new Vector3(270, 480, 0.94f));
        assertTrue(particle.particleEffect.getControllers().first().transform.getTranslation(new Vector3()).epsilonEquals(at, 1e-3f));
        system.dispose();
        // Disposing the system unloads every asset it loaded, leaving the manager empty.
        assertEquals(0, assets.getLoadedAssets());
    }

    @Test
    public void fpsCountsTheAverageOverSixtyFramesAndDrawsWithTheFont() {
        FpsEntity fps = new FpsEntity();
        fps.create();
        // Sixty frames of 1/30 s each average to 30 fps.
        for (int i = 0; i < 60; i++) fps.animate(1 / 30f);
        assertEquals(30, fps.getAverageFPS(), 1e-3f);
        fps.render();
        fps.dispose();
    }

    @Test
    public void postProcessingBuildsItsBloomAndDisposesEvenWhenNeverCreated() {
        // A scene disposes entities it added without creating them.
        new PostProcessingEntity().dispose();
        PostProcessingEntity post = new PostProcessingEntity();
        post.create();
        // capture runs before render, in the order of one frame.
        post.capture();
        post.render();
        assertTrue(post.isCreated());
        post.dispose();
    }

    @Test
    public void skyboxDrawsItsCubemappedSphereAroundTheCamera() {
        SkyboxEntityV2 sky = new SkyboxEntityV2(assets, batch, new Environment());
        sky.loadAssets();
        assets.finishLoading();
        sky.create();
        // The camera moves after create, so the check shows that the sphere is placed at the
        // camera's position when rendered.
        camera.position.set(1, 2, 3);
        batch.begin(camera);
        sky.render();
        batch.end();
        assertEquals(new Vector3(1, 2, 3), drawn[0].worldTransform.getTranslation(new Vector3()));
        // The drawn sphere's environment carries an environment map cubemap.
        assertTrue(drawn[0].environment.has(CubemapAttribute.EnvironmentMap));
        sky.dispose();
    }

    @Test
    public void fboRendererDrawsItsEntitiesWithTheCameraIntoASquareTexture() {
        final Camera[] seen = new Camera[1];
        FboRenderer fbo = new FboRenderer();
        // Overriding render(ModelBatch) records which camera the batch is using while the
        // FboRenderer draws.
        fbo.addRenderable(new FpsEntity() {
            @Override public void render(ModelBatch modelBatch) {
                seen[0] = modelBatch.getCamera();
            }
        });
        // 256 is the side of the square colour texture, as the width check shows.
        fbo.create(256);
        fbo.render(batch, camera);
        assertSame(camera, seen[0]);
        TextureDescriptor desc = fbo.getColorTextureDesc();
        assertSame(fbo.getFbo().getColorBufferTexture(), desc.texture);
        assertEquals(256, desc.texture.getWidth());
        assertEquals(Texture.TextureFilter.Linear, desc.minFilter);
        fbo.dispose();
        // A second dispose must not throw. Afterwards getFbo returns null.
        fbo.dispose();
        assertNull(fbo.getFbo());
    }
}
