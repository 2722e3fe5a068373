/*
 * Lets a body name its default satellite; a moon built with null arguments is shared as fallback.
 */
package com.elrolia.wallpaper.space.entities;

import com.elrolia.wallpaper.space.entities.satellites.MoonEntity;

public interface HasSatellitesInterface {
    public static SatelliteEntity fallbackSatellite = new MoonEntity(null, null, null);
    public SatelliteEntity getDefaultSatellite();
}
