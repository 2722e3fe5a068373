/*
 * Places a camera-facing sun sprite opposite the directional light's direction, at a distance and
 * size that depend on screen orientation. The constructor runs resize, so distance and
 * relativeSize are set from the current screen before create or createVirtual place the decal.
 * reposition swings the light around the XY plane, sets its colour, resizes and moves the decal,
 * and keeps an attached lens flare's light position in step. render draws only after create, and
 * dispose frees the texture only then.
 */
package com.elrolia.wallpaper.space.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.Resizable;

/**
 * The sun is placed opposite the directional light's direction, showing where the light comes from on the screen.
 */
public class SunEntity implements Resizable, Disposable {
    private Camera camera;
    private DirectionalLight light;
    private Decal decal;
    private Vector3 position;
    private boolean created = false;
    float distance = 20;
    float relativeSize = 1;
    float rotation = 0f;
    private boolean visible = true;
    private Vector3 tmpV3 = new Vector3();

    private LensFlare lensFlare;

    public SunEntity(Camera camera, DirectionalLight light) {
        this.camera = camera;
        this.light = light;
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void create()
    {
        Texture t = new Texture(Gdx.files.internal("data/sun_flare.png"));
        position = new Vector3(-light.direction.x*distance, -light.direction.y*distance, -light.direction.z*distance);
        decal = Decal.newDecal(3, 3, new TextureRegion(t), true);
        // With direction (0, 0, -1) and distance 20, the decal sits at (0, 0, 20).
        decal.setPosition(position);
        created = true;
    }

    /**
     * Sets up the position and an empty decal without loading a texture.
     */
    public void createVirtual() {
        // Leaves created false, so render and dispose skip this decal while the position-based
        // methods can still use it.
        position = new Vector3(-light.direction.x*distance, -light.direction.y*distance, -light.direction.z*distance);
        decal = new Decal();
    }

    public void render(DecalBatch decalBatch) {
        if(!created) return;

        if(!visible) return;

        tmpV3.set(camera.up);
        // Negative angles left by rotateBy are ignored here, so only a positive rotation tilts the
        // up vector and spins the decal about its facing axis.
        if(rotation > 0f) tmpV3.rotate(Vector3.X, rotation);

        decal.lookAt(camera.position, tmpV3);
        decalBatch.add(decal);
    }

    public void animateAway(float zoom) {
        // The offset is 40 per zoom unit on every axis, so zoom 0.5 moves the decal by (20, 20,
        // 20) from its resting spot.
        float offset = zoom * 40;
        position = new Vector3(-light.direction.x*distance, -light.direction.y*distance, -light.direction.z*distance);
        position.add(offset, offset, offset);
        decal.setPosition(position);
    }

    public void setLensFlare(LensFlare lensFlare) {
        this.lensFlare = lensFlare;
        // Reads the decal, so create or createVirtual must have run before a flare is attached.
        lensFlare.lightPosition.set(decal.getPosition());
    }

    /**
     * Moves the light and the sun decal along a circle in the XY plane and gives the light the
     * planet's colour.
     */
    public void reposition(float orbitRotation, float size, Vector3 lightColor) {
        float cos = MathUtils.cosDeg(orbitRotation), sin = MathUtils.sinDeg(orbitRotation);
        // The light direction becomes (-cos, -sin, 0), so the decal at minus distance times it
        // sits at (distance cos, distance sin, 0); at 90 degrees and distance 20 that is (0, 20,
        // 0).
        light.set(lightColor.x, lightColor.y, lightColor.z, -cos, -sin, 0);
        decal.setDimensions(relativeSize*size, relativeSize*size);
        decal.setPosition(light.direction.cpy().scl(distance*-1));

        if(lensFlare != null) lensFlare.lightPosition.set(decal.getPosition());
    }

    public Vector3 getPosition() {
        return decal.getPosition();
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public void resizeTo(int screenWidth, int screenHeight) {
        // Landscape screens push the sun four times farther, to 80 units, and make it four times
        // larger; square or portrait screens use 20 and 1.
        if(screenWidth > screenHeight) {
            distance = 4 * 20;
            relativeSize = 4;
        } else {
            distance = 20;
            relativeSize = 1;
        }
    }

    public void rotateBy(float angle) {
        rotation += angle;
        // Java's % keeps the sign, so the angle stays strictly between -360 and 360.
        rotation %= 360;
    }

    @Override
    public void resize(int width, int height) {
        resizeTo(width, height);
    }

    @Override
    public void dispose() {
        if (created) decal.getTextureRegion().getTexture().dispose();
    }
}
