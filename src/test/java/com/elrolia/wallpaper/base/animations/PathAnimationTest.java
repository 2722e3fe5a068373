/*
 * Checks PathAnimation on a closed Catmull-Rom loop through the corners of a 10 by 10 square. It
 * covers the parameter it reaches, the translation it writes and the direction of the transform's
 * x axis, with and without looping. Both the five-argument and the four-argument constructors must
 * produce the same wrapped results.
 */
package com.elrolia.wallpaper.base.animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

public class PathAnimationTest {

    private final CatmullRomSpline<Vector3> loop = new CatmullRomSpline<>(new Vector3[]{
            new Vector3(0, 0, 0), new Vector3(10, 0, 0), new Vector3(10, 0, 10), new Vector3(0, 0, 10)}, true);
    private final Matrix4 transform = new Matrix4();
    /**
     * Parameter advanced per unit of animate's argument: 2 divided by the loop length sampled at
     * 10 points. So animate(x / perMeter) moves current by x, as the assertions show.
     */
    private final float perMeter = 2f / loop.approxLength(10);

    private void assertAt(PathAnimation animation, float t) {
        // Checks current, checks the translation against valueAt, and checks that the transform's
        // first column is parallel to the unit tangent, in either sign.
        assertEquals(t, animation.current, 1e-4f);
        assertTrue(transform.getTranslation(new Vector3()).epsilonEquals(loop.valueAt(new Vector3(), t), 1e-3f));
        Vector3 tangent = loop.derivativeAt(new Vector3(), t).nor();
        assertEquals(1, Math.abs(tangent.dot(transform.val[Matrix4.M00], transform.val[Matrix4.M10], transform.val[Matrix4.M20])), 1e-3f);
    }

    @Test
    public void cachedAndRealtimeModesMoveTheTransformAlongTheSplineAndWrap() {
        for (PathAnimation animation : new PathAnimation[]{
                new PathAnimation(transform, 2f, loop, 5), new PathAnimation(transform, 2f, loop)}) {
            animation.animate(0.25f / perMeter);
            assertAt(animation, 0.25f);
            // Negative time runs backwards: 0.25 − 0.5 = −0.25, which wraps to 0.75.
            animation.animate(-0.5f / perMeter);
            assertAt(animation, 0.75f);
        }
    }

    @Test
    public void withoutLoopingItStopsAtEitherEndInsteadOfWrapping() {
        PathAnimation animation = new PathAnimation(transform, 2f, loop, 5);
        animation.setLooped(false);
        animation.animateTo(0.5f);
        // 0.5 + 1 would reach 1.5. Without looping it stops within 1e-4 of 1 but strictly below
        // it.
        animation.animate(1f / perMeter);
        assertEquals(1f, animation.current, 1e-4f);
        assertTrue(animation.current < 1f);
        // Moving back from the stop point: about 1 − 0.25 = 0.75.
        animation.animate(-0.25f / perMeter);
        assertEquals(0.75f, animation.current, 1e-4f);
        // 0.75 − 1 would be −0.25. It stops at exactly 0.
        animation.animate(-1f / perMeter);
        assertEquals(0f, animation.current, 0f);
    }
}
