// Stand-in for com.bitfire.postprocessing.filters.Blur (gdx-postprocessing): only its blur types.
package com.bitfire.postprocessing.filters;

public final class Blur {

    public enum BlurType {
        Gaussian3x3
    }
}
