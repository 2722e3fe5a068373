/*
 * Holds the orbiting camera still unless the wallpaper is in preview and the lock setting is off;
 * gesture input is ignored otherwise and there is no ambient drift. The camera pose and tilt are
 * written to preferences as a delimited string while the camera moves and after each zoom step.
 * That pose is restored at construction, before animateAway() and on reset, and becomes the home
 * pose the base animations return to. The zoom total is kept under its own preference key,
 * separate from the base class's.
 */
package com.elrolia.wallpaper.space.cameras;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.PreviewStateListener;
import com.elrolia.wallpaper.base.parallax.ParallaxCameraController;
import com.elrolia.wallpaper.space.entities.SunEntity;

public class LockedCameraOrbiter extends CameraOrbiter implements PreviewStateListener {

    boolean isPreview = true;
    boolean isLocked = true;
    boolean shouldSaveCamPos = false;
    /**
     * This hides the base field, and the getter override returns it, so animate() rotates
     * horizontally only from velocity.
     */
    protected final float cameraAmbientSpeedX = 0f;


    public LockedCameraOrbiter(PerspectiveCamera cameraRef, ParallaxCameraController parallaxCameraController, SunEntity sun) {
        super(cameraRef, parallaxCameraController, sun);
        cameraInitialDir.set(cam.direction);
        cameraInitialPos.set(cam.position);
        cameraInitialUp.set(cam.up);
        // The saved zoom is replayed on the constructed pose and bypasses the canMove() gate,
        // because the override calls super.zoom. If a saved pose exists, loadLastCameraPos() then
        // replaces the whole pose.
        reapplyZoom();
        loadLastCameraPos();
    }

    @Override
    protected void reapplyZoom() {
        Preferences prefs = Gdx.app.getPreferences("preferences");
        float realTotalZoom = prefs.getFloat(getCameraZoomPref(), totalZoom);
        totalZoom = 0;
        // touchDown() clears previousZoom so the full stored total counts as new movement.
        touchDown();
        super.zoom(0, realTotalZoom);
    }

    @Override
    public void move(float x, float y) {
        if (canMove()) {
            super.move(x, y);
            // This flags the pose for saving in animate() until the momentum dies out.
            shouldSaveCamPos = true;
        }
    }

    @Override
    public void setPanning(boolean panning) {
        if (canMove()) {
            super.setPanning(panning);
        }
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        // Blocked zooms still report the gesture as handled. Allowed ones save the resulting pose.
        if (canMove()) {
            boolean doingZoom = super.zoom(initialDistance, distance);
            cam.update(true);
            saveLastCameraPos();
            return doingZoom;
        } else {
            return true;
        }
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        if (!isPreview) {
            // This runs before isPreview updates, so canMove() still sees the old state and can
            // clear panning. Momentum is dropped as well.
            setPanning(false);
            cameraVelocity.set(0,0,0);
        }
        this.isPreview = isPreview;
    }

    @Override
    public void animate(float delta) {
        super.animate(delta);
        if (shouldSaveCamPos) {
            saveLastCameraPos();
            // Saved again each frame while the camera still glides.
            shouldSaveCamPos = !cameraVelocity.isZero();
        }
    }

    private void saveLastCameraPos() {
        // Format: three x:y:z groups for position, direction and up, then the tilt value,
        // separated by ';'.
        String toSave = cam.position.x + ":" + cam.position.y + ":" + cam.position.z + ";" + cam.direction.x + ":" + cam.direction.y + ":" + cam.direction.z + ";" + cam.up.x + ":" + cam.up.y + ":" + cam.up.z + ";" + cameraVerticalValue;
        Gdx.app.getPreferences("preferences").putString("locked_lastpos", toSave).flush();
    }

    private void loadLastCameraPos()  {
        String save = Gdx.app.getPreferences("preferences").getString("locked_lastpos", "");
        // With nothing saved, the current pose stays.
        if (save.length() == 0) {
            return;
        }
        // Parsing expects exactly the four ';'-separated parts written by saveLastCameraPos().
        String [] split = save.split(";");
        String [] split_cam_pos = split[0].split(":");
        String [] split_cam_dir = split[1].split(":");
        String [] split_cam_up = split[2].split(":");
        Float verticalValue = Float.parseFloat(split[3]);

        cam.position.set(Float.parseFloat(split_cam_pos[0]), Float.parseFloat(split_cam_pos[1]), Float.parseFloat(split_cam_pos[2]));
        cam.direction.set(Float.parseFloat(split_cam_dir[0]), Float.parseFloat(split_cam_dir[1]), Float.parseFloat(split_cam_dir[2]));
        cam.up.set(Float.parseFloat(split_cam_up[0]), Float.parseFloat(split_cam_up[1]), Float.parseFloat(split_cam_up[2]));
        // The loaded pose becomes the home pose for animateAway() and distance changes.
        cameraInitialDir.set(cam.direction);
        cameraInitialPos.set(cam.position);
        cameraInitialUp.set(cam.up);
        cam.update(true);
        this.cameraVerticalValue = verticalValue;
        reapplyZoomSoft();
    }

    @Override
    public void onListenerAdded(BaseConfiguration configuration) {
        isLocked = configuration.getBool("locked_camera_is_locked");
        updateGyroStrength(configuration.getString("gyro_strength"));
        cameraDistanceSetting = configuration.getString("camera_distance");
        Gdx.app.log("onListenerAdded", "isPreview" + isPreview);
        // Distance and zoom values are recorded only in preview. This override does not move the
        // camera.
        if (isPreview) {
            setCameraDistanceSetting(cameraDistanceSetting);
        }
    }

    @Override
    public void reset() {
        // The saved pose replaces the home pose. The tilt counter is taken from the save, not
        // cleared.
        setCameraDistanceSetting(cameraDistanceSetting);
        loadLastCameraPos();
    }

    @Override
    public void setCameraDistanceSetting(String distance) {
        if (distance.equals("near")) {
            cameraDistance = 8.7f;
        } else if (distance.equals("far")) {
            cameraDistance = 20f;
        } else { // normal and zoom
            cameraDistance = 10f;
        }

        if (distance.equals("zoom")) {
            Preferences prefs = Gdx.app.getPreferences("preferences");
            totalZoom = prefs.getFloat(getCameraZoomPref(), totalZoom);
        }
    }

    @Override
    public void animateAway(float alpha, float dir) {
        // On the first frame the saved pose is restored so the animation starts from it and
        // returns to it.
        if (!animateAwayStarted) {
            loadLastCameraPos();
        }
        super.animateAway(alpha, dir);
    }

    @Override
    public void onConfigurationChange(String key, String value) {
        if (key.equals("gyro_strength")) {
            updateGyroStrength(value);
        } else if(key.equals("camera_distance")) {
            cameraDistanceSetting = value;
            // A distance change discards the saved pose for a fixed pose one unit above the XZ
            // plane, facing the origin. That pose becomes the new home pose.
            cam.position.set(0,1, 10f);
            cam.lookAt(0,0,0);
            cam.up.set(Vector3.Y);
            cam.update(true);

            cameraInitialDir.set(cam.direction);
            cameraInitialPos.set(cam.position);
            cameraInitialUp.set(cam.up);
            // The base handler moves the camera to the chosen distance. Its calls reach this
            // class's reapplyZoom and empty softReset, so the zoom total is kept in every mode.
            super.setCameraDistanceSetting(cameraDistanceSetting);
            cam.update(true);
            saveLastCameraPos();
        }
    }

    @Override
    public void onConfigurationChange(String key, Boolean value) {
        super.onConfigurationChange(key,value);
        if (key.equals("locked_camera_is_locked")) {
            isLocked = value;
        }
    }

    private boolean canMove() {
        // Input is accepted only in preview with the lock off.
        return isPreview && !isLocked;
    }

    /**
     * Left empty, so distance changes keep the zoom total and tilt counter.
     */
    @Override
    public void softReset() {
    }

    @Override
    protected float getCameraAmbientSpeedX() {
        return cameraAmbientSpeedX;
    }


    @Override
    protected String getCameraZoomPref() {
        return "locked_camera_last_zoom";
    }

}
