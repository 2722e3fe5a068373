package com.elrolia.wallpaper.base.entities;

/** Type of MainWallpaper's unused benchmark field. */
public class BenchmarkEntity {
}
