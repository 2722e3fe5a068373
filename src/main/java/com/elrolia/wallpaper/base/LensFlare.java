/*
 * Draws a lens flare for a 3D light position, either as a decal that faces the camera or as a
 * chain of 2D sprites. The sprites lie on the screen line from the light's projected point through
 * the screen centre. isInView projects the light and caches the screen point in v3tmpPosition, and
 * render then reads it. The sprites fade as the light moves away from the centre, and they also
 * fade while any Intersectable sphere lies on the ray from the camera to the light. That occlusion
 * fade is state that lasts from frame to frame. resize keeps the screen centre and each flare's
 * size in step with the display.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

public class LensFlare implements Resizable {

    public Vector3 lightPosition;
    private Camera camera;
    private float spacing;
    private TextureRegionLensFlare[] flares;
    private Vector3 tmpV3 = new Vector3();
    Decal decal;
    private float rotation = 0f;
    private float opacity = 1;
    private Vector3 v3tmpPosition = new Vector3();
    private Vector2 flareDirection = new Vector2();
    private Vector2 v2tmp = new Vector2();
    private Vector2 v2tmpDistance = new Vector2();
    /**
     * Read from Gdx.graphics when the object is built, so libGDX must already be running. resize
     * updates it later.
     */
    private Vector2 centerScreen = new Vector2(Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2);
    private Array<Intersectable> intersectables = new Array<Intersectable>();
    /**
     * Runs from 0, unblocked, to 1, fully blocked, and is carried between frames by
     * getIntersectionFade.
     */
    private float intersectionFade = 0f;

    private Ray tmpLightRay = new Ray();

    public LensFlare(Vector3 lightPosition, Camera camera, float flareSpacing, TextureRegionLensFlare[] flares) {
        this.lightPosition = lightPosition;
        this.camera = camera;
        this.spacing = flareSpacing;
        this.flares = flares;
    }

    public void setDecal(Decal decal) {
        this.decal = decal;
    }

    public void setIntersectables(Array<Intersectable> intersectables) {
        this.intersectables = intersectables;
    }

    public void addIntersectable(Intersectable obj) {
        this.intersectables.add(obj);
    }

    public void removeIntersectableValue(Intersectable obj, boolean identity) {
        this.intersectables.removeValue(obj, identity);
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Casts a ray from the camera toward the light. A hit on any sphere raises the fade by 4 times
     * the frame time, so it goes from 0 to 1 in 0.25 s, and no hit lowers it at the same rate. It
     * moves on every call, so calling it more than once a frame speeds the fade up.
     */
    public float getIntersectionFade() {
        if(intersectables.size == 0) {
            return 0f;
        }

        tmpLightRay.origin.set(camera.position);
        tmpLightRay.direction.set(lightPosition).sub(camera.position).nor();
        for(Intersectable intersectable : intersectables) {
            if(intersectable.intersectWith(tmpLightRay)) {
                if(intersectionFade == 1.0) return intersectionFade;
                intersectionFade = Math.min(1, intersectionFade + Gdx.graphics.getDeltaTime() * 4f);
                return intersectionFade;
            }
        }
        if(intersectionFade == 0.0) return intersectionFade;
        intersectionFade = Math.max(0, intersectionFade - Gdx.graphics.getDeltaTime() * 4f);
        return intersectionFade;

    }

    public void renderAsDecal(DecalBatch decalBatch) {
        tmpV3.set(camera.up);
        decal.setPosition(lightPosition);
        // Turns the up vector about the X axis before lookAt, which tilts the decal while it still
        // faces the camera.
        if(rotation > 0){
            tmpV3.rotate(Vector3.X, rotation);
        }
        decal.lookAt(camera.position, tmpV3);
        decalBatch.add(decal);
    }

    /**
     * When project is false, the screen point cached by the last projection is reused. A window z
     * strictly between 0 and 1 means the light lies between the near and far planes.
     */
    public boolean isInView(boolean project) {
        if(project) {
            v3tmpPosition.set(lightPosition);
            v3tmpPosition = camera.project(v3tmpPosition);
        }
        if(v3tmpPosition.z > 0 && v3tmpPosition.z < 1)
            return true;
        else
            return false;
    }

    public void render(SpriteBatch spriteBatch) {
        render(spriteBatch, true);
    }

    public void render( SpriteBatch spriteBatch, boolean project) {
        if(isInView(project)){
            float intersectionFade = getIntersectionFade();
            // A fully blocked light draws nothing.
            if(intersectionFade >= 1f) return;
            flareDirection.set(v3tmpPosition.x, v3tmpPosition.y);
            flareDirection.sub(centerScreen);
            // The light's distance from the centre is divided by the length of the centre vector
            // and then by 0.6. For example, at a distance of 0.3 times the centre's length, the
            // base alpha is 1 - 0.5 = 0.5, which is then scaled by the open fraction and by
            // opacity. At 0.6 times that length or more, it clamps to 0.
            float unclampedAlpha = (1f-(flareDirection.len() / centerScreen.len()) / 0.6f ) * (1f- intersectionFade)  * opacity;
            float alpha = (float) Math.min(Math.max(unclampedAlpha, 0), 1.0);
            if(alpha == 0) return;
            // Additive blending makes the flares brighten the scene. The standard alpha blend is
            // put back after the loop.
            spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            spriteBatch.setColor(1, 1, 1, alpha);
            for(int i = 0; i < flares.length; i++) {
                v2tmp.set(v3tmpPosition.x, v3tmpPosition.y);
                v2tmpDistance.set(flareDirection);
                // Flare i sits i*spacing steps back along the vector from the centre to the light.
                // Flare 0 is on the light, and with a spacing of 0.5, flare 2 lands on the screen
                // centre.
                v2tmpDistance.scl(i * spacing);
                v2tmp.sub(v2tmpDistance);
                flares[i].position.set(v2tmp);
                flares[i].render(spriteBatch);
                if(i==0) spriteBatch.setColor(1, 1, 1, alpha);
            }
            spriteBatch.setColor(Color.WHITE);
            spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    @Override
    public void resize(int width, int height) {
        // Uses the current Gdx.graphics size to find the centre, not the width and height it is
        // given.
        centerScreen.set(Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2);
        for(TextureRegionLensFlare flare : flares) {
            flare.resize(width, height);
        }
    }

    /**
     * A sphere that can hide the light. Its centre is moved through transform on every test, so it
     * follows a model whose matrix changes.
     */
    public static class Intersectable {
        Vector3 center, tmpPosition = new Vector3(), intersection = new Vector3();
        float radius;
        Matrix4 transform;
        boolean intersected = false;
        float intersectedAt = 0.0f;
        public Intersectable(Vector3 center, float radius, Matrix4 transform) {
            this.center = center;
            this.radius = radius;
            this.transform = transform;
        }
        public boolean intersectWith (Ray checkRay) {
            return Intersector.intersectRaySphere(checkRay, tmpPosition.set(center).mul(transform), radius, intersection);
        }
        /**
         * Projects tmpPosition, which holds the transformed centre from the last intersectWith
         * call, so intersectWith must run first. The distance is measured in screen coordinates
         * from from.
         */
        public float getDistanceToIntersection (Camera camera, Vector3 from) {
            tmpPosition = camera.project(tmpPosition);
            return tmpPosition.dst(from);
        }
    }

}
