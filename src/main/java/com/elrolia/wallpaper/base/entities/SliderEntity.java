package com.elrolia.wallpaper.base.entities;

/** Type of MainWallpaper's unused debug slider fields. */
public class SliderEntity {
}
