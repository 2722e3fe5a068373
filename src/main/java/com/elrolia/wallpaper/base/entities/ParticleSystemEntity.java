/*
 * Owns a ParticleSystem with one point-sprite batch bound to the given camera and drives its
 * ParticleEntity children. loadAssets and create are forwarded to every registered child, animate
 * advances the system, render draws it through a ModelBatch, and dispose forwards to the children.
 * Children have to be registered with addParticleEntity before loadAssets runs, or their assets
 * are never queued.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.CustomPointSpriteParticleBatch;
import com.elrolia.wallpaper.base.animations.Animatable;

public class ParticleSystemEntity extends AbstractModelBaseEntity implements Animatable {

    private ParticleSystem particleSystem;
    private final boolean ENABLED = true;

    private boolean created = false;
    protected Array<ParticleEntity> particleEntities = new Array<>();

    public ParticleSystemEntity(
            AssetManager assetManager,
            ModelBatch modelBatch,
            Environment environment,
            Camera camera,
            Texture.TextureFilter minFilter,
            Texture.TextureFilter magFilter
    ) {
        super(assetManager, modelBatch, environment);

        particleSystem = new ParticleSystem();
        CustomPointSpriteParticleBatch batch = new CustomPointSpriteParticleBatch();
        batch.textureMinFilter = minFilter;
        batch.textureMagFilter = magFilter;
        batch.setCamera(camera);
        particleSystem.add(batch);
    }

    public ParticleSystemEntity(
            AssetManager assetManager,
            ModelBatch modelBatch,
            Environment environment,
            Camera camera
    ) {
        this(assetManager, modelBatch, environment, camera, Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    }

    public void addParticleEntity(ParticleEntity particleEntity) {
        particleEntities.add(particleEntity);
    }

    public ParticleSystem getParticleSystem() {
        return particleSystem;
    }

    @Override
    public void loadAssets() {
        if (!ENABLED) return;
        for(ParticleEntity particleEntity : particleEntities){
            particleEntity.loadAssets();
        }
    }

    @Override
    public void create() {
        if (!ENABLED) return;
        for(ParticleEntity particleEntity : particleEntities){
            // Each child copies its loaded effect into this system, so the update and draw calls
            // below cover all children at once.
            particleEntity.create();
        }
        created = true;
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
    public void animate(float deltaTime) {
        if (!ENABLED || !created) return;
        particleSystem.update(deltaTime);
    }

    @Override
    public void render() {
        if (!ENABLED || !created) return;
        // begin, draw and end fill the system's batch with this frame's particles; ModelBatch then
        // takes the system as a renderable provider, so this must run between that batch's begin
        // and end.
        particleSystem.begin();
        particleSystem.draw();
        particleSystem.end();
        modelBatch.render(particleSystem);
    }

    @Override
    public void render(ModelBatch modelBatch) {
        particleSystem.begin();
        particleSystem.draw();
        particleSystem.end();
        modelBatch.render(particleSystem);
    }

    @Override
    public void dispose() {
        // Only the children are disposed here; each child skips itself if it was never created.
        for(ParticleEntity particleEntity : particleEntities){
            particleEntity.dispose();
        }
    }
}
