// Stand-in for com.bitfire.postprocessing.PostProcessor (gdx-postprocessing): holds the effects it
// is given until disposed; it processes no frames.
package com.bitfire.postprocessing;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.bitfire.postprocessing.effects.Bloom;

public final class PostProcessor implements Disposable {

    private final Array<Bloom> effects = new Array<>();

    public PostProcessor(boolean useDepth, boolean useAlphaChannel, boolean use32Bits) {
    }

    public void addEffect(Bloom effect) {
        effects.add(effect);
    }

    @Override
    public void dispose() {
        effects.clear();
    }
}
