// Stand-in for com.bitfire.postprocessing.effects.Bloom (gdx-postprocessing): holds its buffer size
// and settings; it computes no bloom.
package com.bitfire.postprocessing.effects;

import com.bitfire.postprocessing.filters.Blur.BlurType;

public final class Bloom {

    private final int fboWidth;
    private final int fboHeight;
    private BlurType blurType;
    private Settings settings;

    public Bloom(int fboWidth, int fboHeight) {
        this.fboWidth = fboWidth;
        this.fboHeight = fboHeight;
    }

    public void setBlurType(BlurType type) {
        blurType = type;
    }

    /**
     * Only stores the settings and their blur type; the library's Bloom also applies threshold,
     * intensities, saturations, passes and amount to its filters.
     */
    public void setSettings(Settings settings) {
        this.settings = settings;
        blurType = settings.blurType;
    }

    public static class Settings {
        public final String name;
        public final BlurType blurType;
        public final int blurPasses;
        public final float blurAmount;
        public final float bloomThreshold;
        public final float bloomIntensity;
        public final float bloomSaturation;
        public final float baseIntensity;
        public final float baseSaturation;

        public Settings(String name, BlurType blurType, int blurPasses, float blurAmount, float bloomThreshold,
                        float baseIntensity, float baseSaturation, float bloomIntensity, float bloomSaturation) {
            this.name = name;
            this.blurType = blurType;
            this.blurPasses = blurPasses;
            this.blurAmount = blurAmount;
            this.bloomThreshold = bloomThreshold;
            this.baseIntensity = baseIntensity;
            this.baseSaturation = baseSaturation;
            this.bloomIntensity = bloomIntensity;
            this.bloomSaturation = bloomSaturation;
        }
    }
}
