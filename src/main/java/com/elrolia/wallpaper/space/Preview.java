/*
 * Concrete preview type for this package, adding nothing to BasePreview.
 */
package com.elrolia.wallpaper.space;

import com.elrolia.wallpaper.base.BasePreview;

public class Preview extends BasePreview {}
