package com.elrolia.wallpaper.base.infinitescrolling;

import com.elrolia.wallpaper.base.animations.Animatable;

/**
 * A row of stackedInstancesCount copies, xDistanceBetween apart from xInitialPosition, moving
 * along x at xMovementSpeed per second. A copy that passes xMinValue, one spacing before the
 * start, wraps to the end of the row.
 */
public abstract class AbstractInfiniteScrolling implements Animatable {

    protected int stackedInstancesCount;
    protected float xInitialPosition;
    protected float xDistanceBetween;
    protected float xMovementSpeed;
    protected float xMinValue;

    public AbstractInfiniteScrolling(int stackedInstances, float xInitialPosition, float xDistanceBetween, float xMovementSpeed) {
        this.stackedInstancesCount = stackedInstances;
        this.xInitialPosition = xInitialPosition;
        this.xDistanceBetween = xDistanceBetween;
        this.xMovementSpeed = xMovementSpeed;
        this.xMinValue = xInitialPosition - xDistanceBetween;
    }

    /**
     * Places the copies; called once the subclass is built.
     */
    public abstract void spawnInstances();
}
