/*
 * Replicates the first node of a model instance into a row of evenly spaced copies along x, then
 * moves them on every animate call and wraps each copy that passes xMinValue. spawnInstances must
 * run once before animate or render. With useCache the copies are baked into a ModelCache, and
 * animate moves the cached renderables' world transforms directly. Without it, animate moves the
 * node translations and recomputes the transforms. An externally set speed multiplier decays back
 * to 1 on each animate call.
 */
package com.elrolia.wallpaper.base.infinitescrolling;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelCache;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FlushablePool;

import java.util.Comparator;

/**
 * Creates user set number of stacked model instances
 * Note that infinite scrolling is affected by object dimensions (especially length and width)
 */
public class InfiniteScrollingModelInstance extends AbstractInfiniteScrolling implements Disposable {

    private float xMovementSpeedExtraMultiplier = 1f;

    /**
     * Supplies Renderable objects to ModelCache.getRenderables; it is flushed just before that
     * call so pooled objects are reclaimed.
     */
    protected final FlushablePool<Renderable> renderablesPool = new FlushablePool<Renderable>() {
        @Override
        protected Renderable newObject () {
            return new Renderable();
        }
    };
    /**
     * Filled once from the cache and kept, so the translations applied in animate accumulate
     * across frames.
     */
    private final Array<Renderable> tmpRenderables = new Array<Renderable>();
    private final ModelInstance modelInstance;
    private final Node replicateNode;

    private final boolean useCache;
    private final ModelCache batchCache;

    public InfiniteScrollingModelInstance(float xInitialPosition, int stackedInstances, float xDistanceBetween, float xMovementSpeed, ModelInstance modelInstance, boolean useCache) {
        super(stackedInstances, xInitialPosition, xDistanceBetween, xMovementSpeed);
        this.modelInstance = modelInstance;
        // Only the first node serves as the template; the instance must have at least one node.
        replicateNode = modelInstance.nodes.get(0);
        this.useCache = useCache;
        // The cache orders its renderables with the sorter defined below.
        batchCache = new ModelCache(new InfiniteScrollingItemSorter(), new ModelCache.SimpleMeshPool());
    }

    public ModelInstance getModelInstance() {
        return modelInstance;
    }

    @Override
    public void spawnInstances() {
        // The template is placed at xInitialPosition, and copies are offset from it. With 3
        // instances, spacing 2 and initial x 0, copies are added at x=2 and x=4.
        Node nodeEntry = replicateNode;
        // This writes to the node owned by modelInstance, so the template itself becomes the first
        // item of the row.
        nodeEntry.translation.x = xInitialPosition;
        for (int i = 0; i < stackedInstancesCount-1; i++) {
            Node node = nodeEntry.copy();
            node.translation.add(xDistanceBetween*(i+1), 0, 0);
            modelInstance.nodes.add(node);
        }
        // World transforms must be current before the cache is built, or the copies would be baked
        // at stale positions.
        modelInstance.calculateTransforms();
        if (useCache) {
            // The cache is built once; node changes made afterwards do not reach it, which is why
            // the cached branch of animate edits renderables instead.
            batchCache.begin();
            batchCache.add(modelInstance);
            batchCache.end();
        }
    }

    /**
     * Accumulated offset reported to callers of animate(delta, outPosMovement); it wraps by the
     * same rule as the renderables.
     */
    private Vector3 tmpPositionMovement = new Vector3();
    @Override
    public void animate(float delta) {
        animate(delta, null);
    }

    public void animate(float delta, Vector3 outPosMovement) {
        if (useCache) {
            // True only on the first cached call, so the renderables are fetched once and then
            // reused.
            if (tmpRenderables.size == 0) {
                tmpRenderables.clear();
                renderablesPool.flush();
                batchCache.getRenderables(tmpRenderables, renderablesPool);
            }
            for (Renderable renderable : tmpRenderables) {
                renderable.worldTransform.translate(xMovementSpeed*xMovementSpeedExtraMultiplier*delta, 0, 0);

                // M03 is the x translation of the transform. A renderable below xMinValue moves
                // forward by one spacing; for example, with min -10 and spacing 2, -10.01 becomes
                // -8.01.
                if (renderable.worldTransform.getValues()[Matrix4.M03] < xMinValue)
                    renderable.worldTransform.translate(xDistanceBetween, 0, 0);
            }

            // outPosMovement is written only in cached mode; the node branch leaves it untouched.
            if (outPosMovement != null) {
                tmpPositionMovement.add(xMovementSpeed*xMovementSpeedExtraMultiplier*delta, 0, 0);
                if (tmpPositionMovement.x < xMinValue)
                    tmpPositionMovement.add(xDistanceBetween, 0, 0);
                outPosMovement.set(tmpPositionMovement);
            }
        }
        else {
            for (int i = 0; i < stackedInstancesCount; i++) {
                // Walks nodes 0 to count-1, which covers the template and its copies when the
                // instance started with a single node.
                Node nodeEntry = modelInstance.nodes.get(i);
                nodeEntry.translation.add(xMovementSpeed*xMovementSpeedExtraMultiplier*delta, 0, 0);
                // The jump spans the whole row. With 3 copies, spacing 2 and min -2, a node at
                // -2.01 goes to 3.99, behind the last copy.
                if (nodeEntry.translation.x < xMinValue)
                    nodeEntry.translation.add(xDistanceBetween*stackedInstancesCount, 0, 0);
            }
            modelInstance.calculateTransforms();
        }
        // Eases a temporary speed boost back toward 1 by a fixed 0.02 per call, regardless of
        // delta, and stops at 1.
        if (xMovementSpeedExtraMultiplier > 1f)
            xMovementSpeedExtraMultiplier = Math.max(1f, xMovementSpeedExtraMultiplier - 0.02f);
        else if (xMovementSpeedExtraMultiplier < 1f)
            xMovementSpeedExtraMultiplier = Math.min(1f, xMovementSpeedExtraMultiplier + 0.02f);
    }

    public void render(ModelBatch modelBatch, Environment environment) {
        // In cached mode the baked cache is drawn, since its renderables are the objects animate
        // moved.
        if (useCache)
            modelBatch.render(batchCache, environment);
        else
            modelBatch.render(modelInstance, environment);
    }

    /**
     * Sorter the cache applies to its renderables while it is being built.
     */
    public class InfiniteScrollingItemSorter extends ModelCache.Sorter {
        @Override
        public void sort(Camera camera, Array<Renderable> renderables) {
            renderables.sort(new Comparator<Renderable>() {
                @Override
                public int compare(Renderable o1, Renderable o2) {
                    // Shadow mesh parts are ordered before all other parts.
                    if (o1.meshPart.id.contains("Shadow") != o2.meshPart.id.contains("Shadow"))
                        return ((o1.meshPart.id.contains("Shadow")) ? -1 : 1);
                    o1.meshPart.update();
                    o2.meshPart.update();
                    // Ascending z of each part's center after the world transform is applied.
                    float dst = o1.meshPart.center.mul(o1.worldTransform).z;
                    float dst2 = o2.meshPart.center.mul(o2.worldTransform).z;
                    // Two shadow parts are ordered by their y translation (M13) instead.
                    if (o1.meshPart.id.contains("Shadow") && o2.meshPart.id.contains("Shadow")) {
                        dst = o1.worldTransform.getValues()[Matrix4.M13];
                        dst2 = o2.worldTransform.getValues()[Matrix4.M13];
                    }
                    return dst == dst2 ? 0 : (dst > dst2 ? 1 : -1);
                }
            });
            // The base sorter then runs on the array this comparator has already ordered.
            super.sort(camera, renderables);
        }

        @Override
        public int compare(Renderable o1, Renderable o2) {
            return super.compare(o1, o2);
        }
    }

    /**
     * Values above 1 act as a boost and values below 1 as a slowdown; animate steps the value back
     * to 1.
     */
    public void setxMovementSpeedExtraMultiplier(float xMovementSpeedExtraMultiplier) {
        this.xMovementSpeedExtraMultiplier = xMovementSpeedExtraMultiplier;
    }

    @Override
    public void dispose() {
        // Releases the cache only; the model instance is not disposed here.
        batchCache.dispose();
    }

}
