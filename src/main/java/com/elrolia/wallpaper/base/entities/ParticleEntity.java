/*
 * Wraps one 3D particle effect inside a ParticleSystem owned elsewhere. loadAssets queues the
 * effect with that system's batches, create takes a copy of the loaded effect and adds it to the
 * system, and dispose releases the copy and unloads the asset. Updating and drawing are done by
 * whatever updates and draws that system, such as ParticleSystemEntity. The asset manager has to
 * finish loading between loadAssets and create.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.animations.Animatable;

public class ParticleEntity extends AbstractModelBaseEntity implements Animatable {

    protected ParticleEffect particleEffect;
    private final boolean ENABLED = true;

    private final Matrix4 tmpMatrix = new Matrix4();

    private ParticleSystem particleSystem;
    private boolean created = false;

    private final String name;

    public ParticleEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment, ParticleSystem particleSystem, String particleName) {
        super(assetManager, modelBatch, environment);
        this.particleSystem = particleSystem;
        this.name = particleName;
    }

    public ParticleEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment, ParticleSystemEntity particleSystemEntity, String particleName) {
        super(assetManager, modelBatch, environment);
        this.particleSystem = particleSystemEntity.getParticleSystem();
        this.name = particleName;
    }

    @Override
    public void loadAssets() {
        if (!ENABLED) return;
        // Passing the system's batches binds the loaded effect's renderers to them, so the effect
        // draws through this system.
        ParticleEffectLoader.ParticleEffectLoadParameter loadParam = new ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem.getBatches());
        assetManager.load(name, ParticleEffect.class, loadParam);
    }

    @Override
    public void create() {
        if (!ENABLED) return;
        // Works on a copy; the loaded original stays with the manager, and dispose() later unloads
        // the name from it.
        ParticleEffect baseEffect = assetManager.get(name);
        particleEffect = baseEffect.copy();
        particleEffect.init();
        particleSystem.add(particleEffect);
        created = true;
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
    public void animate(float deltaTime) {
        if (!ENABLED || !created) return;
    }

    @Override
    public void render() {
        if (!ENABLED || !created) return;
    }

    @Override
    public void render(ModelBatch modelBatch) {

    }

    /**
     * create has to run first; before that particleEffect is null.
     */
    public void translate(Vector3 translation) {
        particleEffect.translate(translation);
    }

    @Override
    public void dispose() {
        if (!ENABLED || !created) return;
        particleEffect.dispose();
        assetManager.unload(name);
    }

    public void onTap(float screenX, float screenY, int button, int pointer, Camera camera) {
        if (!ENABLED || !created) return;
        if (button == Input.Buttons.MIDDLE) {
            // Screen z 0.94 is a depth-buffer value between the near plane (0) and far plane (1);
            // unproject turns the tap into a world point at that depth.
            Vector3 screenCoords = new Vector3(screenX, screenY, 0.94f);
            Vector3 translaton = camera.unproject(screenCoords);
            // Only the translation entries are written, so tmpMatrix stays identity elsewhere and
            // the effect is moved without rotation or scale before start restarts it.
            tmpMatrix.val[Matrix4.M03] = translaton.x;
            tmpMatrix.val[Matrix4.M13] = translaton.y;
            tmpMatrix.val[Matrix4.M23] = translaton.z;
            particleEffect.setTransform(tmpMatrix);
            particleEffect.start();
        }
    }
}
