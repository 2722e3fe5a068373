package com.elrolia.wallpaper.space;

/**
 * Lifecycle contract for assets that can be released and loaded again. Callers set the loading and
 * loaded flags through the boolean overloads of isLoading and isLoaded.
 */
public interface UnloadableAssets {

    /**
     * Creates the Assets.
     */
    void create();

    /**
     * @return {@code true} if the Assets was created.
     */
    boolean isCreated();

    /**
     * Set if the Assets are loaded.
     * @param loaded is Assets loaded or not
     */
    void isLoaded(boolean loaded);

    /**
     * @return {@code true} if Assets are loaded.
     */
    boolean isLoaded();

    /**
     * Set if the Assets are loading.
     * @param loading is Assets loading or not
     */
    void isLoading(boolean loading);

    /**
     * @return {@code true} if Assets are loading.
     */
    boolean isLoading();

    /**
     * Loads or reloads the assets
     */
    void loadAssets();

    /**
     * Called after the Assets were reloaded.
     */
    void onAssetsReloaded();

    /**
     * Unloads the assets
     */
    void unloadAssets();
}
