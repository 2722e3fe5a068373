/*
 * Moves a transform along a 3D path over time, setting its position and an orientation built from
 * the path's tangent. One constructor evaluates the spline every frame; the other samples points
 * and tangents once and blends neighbouring samples linearly. Progress in current runs from 0 to
 * 1, either wrapping or held at the ends. When inFrustum is false the tangent is skipped and the
 * transform becomes a pure translation.
 */
package com.elrolia.wallpaper.base.animations;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector3;

public class PathAnimation implements Animatable {

    public boolean inFrustum;

    private float speed = 0.05f;
    private float speedPerMeter = 0.05f;


    public float current = 0f;
    private boolean looped = true;

    protected Vector3 position = new Vector3();
    protected Vector3 derivative = new Vector3();

    protected Vector3 right = new Vector3();
    protected Vector3 up = new Vector3();

    private int k = 100;

    private final Matrix4 transform;
    private Vector3[] derivatives;

    private Path<Vector3> spline;

    private boolean cached = true;

    private Vector3[] translationPoints;

    public PathAnimation(Matrix4 transform, float speed, Path<Vector3> spline) {
        this.inFrustum = true;
        this.cached = false;
        this.transform = transform;
        this.spline = spline;
        this.speed = speed;
        // Converts speed in world units per second into path fraction per second: speed 2 on a
        // path of approximate length 20 gives 0.1, one lap every 10 seconds.
        this.speedPerMeter = speed / spline.approxLength(10);
    }

    public PathAnimation(Matrix4 transform, float speed, Path<Vector3> spline, int splinePartitions) {
        this.inFrustum = true;
        this.transform = transform;
        this.translationPoints = makePointsFromSpline(spline, splinePartitions);
        this.derivatives = makeDerivativesFromSpline(spline, splinePartitions);
        this.k = translationPoints.length;
        this.speed = speed;
        this.speedPerMeter = speed / spline.approxLength(10);
    }

    public void setLooped(boolean looped) {
        this.looped = looped;
    }

    /**
     * Samples progress from 0 up to but excluding 1 in steps of 1/(splinePartitions - 1);
     * splinePartitions 5 gives 4 samples at 0, 0.25, 0.5 and 0.75, so sample i sits at progress i
     * / k.
     */
    private Vector3[] makePointsFromSpline(Path<Vector3> spline, int splinePartitions) {
        Vector3[] translationPoints = new Vector3[splinePartitions - 1];
        for (int i = 0; i < translationPoints.length; i++) {
            translationPoints[i] = new Vector3();
            spline.valueAt(translationPoints[i], i / (float) (splinePartitions - 1));
        }
        return translationPoints;
    }

    private Vector3[] makeDerivativesFromSpline(Path<Vector3> spline, int splinePartitions) {
        Vector3[] derivatives = new Vector3[splinePartitions - 1];
        for (int i = 0; i < derivatives.length; i++) {
            derivatives[i] = new Vector3();
            spline.derivativeAt(derivatives[i], i / (float) (splinePartitions - 1));
        }
        return derivatives;
    }

    @Override
    public void animate(float delta) {
        if (!looped) {
            // Held at either end; progress 1 itself would index past the cached samples.
            current = MathUtils.clamp(current + limitLoop(delta) * speedPerMeter, 0f, 1f - MathUtils.FLOAT_ROUNDING_ERROR);
        } else {
            // A negative delta wraps as well: progress 0.02 stepped by -0.05 gives -0.03, which
            // the next line moves to 0.97.
            current = (current + delta * speedPerMeter) % 1f;
            if (current < 0) current += 1;
        }

        if (cached) animateCached();
        else animateRealtime();
    }

    /**
     * t is neither wrapped nor clamped; in cached mode it has to lie in [0, 1) to index the sample
     * arrays.
     */
    public void animateTo(float t) {
        current = t;
        if (cached) animateCached();
        else animateRealtime();
    }

    /**
     * Used only when looping is off. Delta is returned unchanged while the step stays inside [0,
     * 1]; past either end it is cut to the delta that reaches that end.
     */
    private float limitLoop(float delta) {
        if (current + delta * speedPerMeter > 1f) {
            return (1 - current) / speedPerMeter;
        } else if (current + delta * speedPerMeter < 0f) {
            return -current / speedPerMeter;
        }
        return delta;
    }

    private void animateRealtime() {
        position = spline.valueAt(position, current);
        if (inFrustum) {
            derivative = spline.derivativeAt(derivative, current);
            derivative.nor();
        }
        setDirectionFromDerivative(transform, derivative);
    }

    private void animateCached() {
        // With k 4 and progress 0.6, cK is 2.4, so samples 2 and 3 are blended at weight 0.4; at
        // progress 0.9 (cK 3.6) there is no sample 4, so the blend runs toward sample 0.
        float cK = current * k;
        Vector3 startTranslation = translationPoints[(int) cK];
        Vector3 startDerivative = derivatives[(int) cK];

        Vector3 endTranslation = null;
        Vector3 endDerivative = null;
        if (cK + 1 < k) {
            endTranslation = translationPoints[(int) cK + 1];
            endDerivative = derivatives[(int) cK + 1];
        } else {
            endTranslation = translationPoints[0];
            endDerivative = derivatives[0];
        }
        float t = cK - ((int) cK);

        position.set(
                startTranslation.x + (endTranslation.x - startTranslation.x) * t,
                startTranslation.y + (endTranslation.y - startTranslation.y) * t,
                startTranslation.z + (endTranslation.z - startTranslation.z) * t
        );
        if (inFrustum) {
            derivative.set(
                    startDerivative.x + (endDerivative.x - startDerivative.x) * t,
                    startDerivative.y + (endDerivative.y - startDerivative.y) * t,
                    startDerivative.z + (endDerivative.z - startDerivative.z) * t
            ).nor();
        }
        setDirectionFromDerivative(transform, derivative);
    }

    protected void setDirectionFromDerivative(Matrix4 transform, Vector3 derivative) {
        // setToTranslation also resets the rotation, so the object keeps its place but loses its
        // heading.
        if (!inFrustum) {
            transform.setToTranslation(position);
            return;
        }
        // Halving y flattens the heading's climb or dive, and the sign flip reverses that tilt
        // when the path heads toward negative x; the tangent is changed in place, and both animate
        // paths recompute it before the next call.
        derivative.y /= 2f;
        if (derivative.x < 0) derivative.y *= -1;
        // Right is world up crossed with the heading, and up is right crossed with the heading, so
        // the three axes are mutually perpendicular.
        right.set(Vector3.Y).crs(derivative).nor();
        up.set(right).crs(derivative).nor();
        // The heading becomes local X, up local Y and right local Z at position; the 180-degree
        // turn about Z then reverses local X and Y.
        transform.set(derivative, up, right, position).rotate(Vector3.Z, 180);
    }

    public Vector3[] getTranslationPoints() {
        return translationPoints;
    }

    public Vector3[] getDerivatives() {
        return derivatives;
    }
}
