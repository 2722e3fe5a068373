/*
 * Extends the asset manager so that only the planets near the current one keep their assets
 * loaded. On each planet switch it walks the switcher's planets. It unloads entities outside the
 * window of current and next planet, plus the previous planet in preview. It starts loading the
 * entities inside that window. update then drives the loading and, once the queue finishes, tells
 * each loading entity its assets are back. It also reports the current planet as created the first
 * time its assets land. setPlanetSwitcher must be called first, because every callback uses the
 * switcher.
 */
package com.elrolia.wallpaper.space;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.space.entities.PlanetEntity;

public class AssetUnloader extends AssetManager implements PlanetSwitcher.PlanetSwitchListener {

    private PlanetSwitcher planetSwitcher;

    Array<UnloadableAssets> unloadableAssetsEntities = new Array<UnloadableAssets>();
    /**
     * Set only when a load was actually queued. While it is false, update does not advance the
     * underlying manager at all.
     */
    private boolean hasLoadingAssets = false;

    public void setPlanetSwitcher(PlanetSwitcher planetSwitcher) {
        this.planetSwitcher = planetSwitcher;
        planetSwitcher.addPlanetSwitchListener(this);
    }

    public void addUnloadableAssetsEntity(UnloadableAssets entity) {
        unloadableAssetsEntities.add(entity);
    }

    @Override public boolean update() {

        // super.update returns true once the whole queue has finished, so entities are notified
        // only after all pending loads complete.
        if (hasLoadingAssets && super.update()) {

            for (UnloadableAssets entity : unloadableAssetsEntities) {
                if (entity.isLoading()) {
                    boolean wasCreated = entity.isCreated();
                    // the current planet counts as created once its assets first finish loading
                    boolean shouldNotify = !wasCreated && planetSwitcher.getCurrentPlanet().equals(entity);
                    entity.onAssetsReloaded();
                    if (shouldNotify) {
                        planetSwitcher.onCurrentPlanetCreated();
                    }
                }
            }

            hasLoadingAssets = false;
            return true;
        }

        return false;
    }

    public boolean isUnloadableAssetsEntity(Object node) {
        // Uses identity comparison, so only the exact registered instances count.
        return node instanceof UnloadableAssets && unloadableAssetsEntities.contains((UnloadableAssets)node, true);
    }

    @Override
    public void onPlanetSwitch(PlanetEntity newPlanet) {

        int currentPlanetPos = planetSwitcher.getCurrentPlanetPos();
        int nextPlanetPos    = planetSwitcher.getNextPlanet(currentPlanetPos);
        int prevPlanetPos    = planetSwitcher.getPreviousPlanet(currentPlanetPos);

        for (int i = 0; i < planetSwitcher.getPlanetsCount(); i++) {

            PlanetEntity child = planetSwitcher.getPlanetAtPos(i);

            if (isUnloadableAssetsEntity(child)) {

                // keep assets of the current and next planet, and of the previous one in preview
                boolean isNeeded =
                        ((i == prevPlanetPos && planetSwitcher.isPreview())
                        || (i == nextPlanetPos)
                        || (i == currentPlanetPos));

                if (!isNeeded) {
                    if (child.isLoaded()) {
                        child.unloadAssets();
                    }
                } else {
                    // Skips planets already loaded or mid-load, so repeated switches do not queue
                    // the same assets twice.
                    if (!child.isLoaded() && !child.isLoading()) {
                        child.loadAssets();
                        if (child.isLoading()) {
                            hasLoadingAssets = true;
                        }
                    }
                }
            }
        }
    }

    @Override public void onPlanetSwitchStarted(PlanetEntity newPlanet) {}

    @Override public void onPlanetSwitchProgress(float percentRemaining) {}

    @Override public void onPlanetSwitchEnded(PlanetEntity oldPlanet) {}

    /**
     * Applies the same keep-or-unload window to the starting planet, so its neighbours load before
     * any switch.
     */
    @Override public void onPlanetSwitcherCreated() {
        onPlanetSwitch(planetSwitcher.getCurrentPlanet());
    }
}
