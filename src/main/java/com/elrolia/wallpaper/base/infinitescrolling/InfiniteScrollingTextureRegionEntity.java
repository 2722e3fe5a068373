/*
 * Draws one texture region stackedInstancesCount times in a row, each copy one draw width apart,
 * and slides the whole row by a scroll offset that animate advances and wraps. Nothing is spawned;
 * render computes each copy's x from xInitialPosition, the offset, the entity's x and the copy
 * index. The three render overloads differ only in origin, scale and extra offsets. Each one tints
 * the batch before every draw and restores white afterwards. resize refreshes the spacing from the
 * entity's current draw width.
 */
package com.elrolia.wallpaper.base.infinitescrolling;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elrolia.wallpaper.base.Resizable;
import com.elrolia.wallpaper.base.entities.TextureRegionEntity;

/**
 * Creates user set number of stacked sprites
 * Note that infinite scrolling is affected by object dimensions (especially length and width)
 */
public class InfiniteScrollingTextureRegionEntity extends AbstractInfiniteScrolling implements Resizable
{

    /**
     * Offset shared by every copy in the row; animate wraps it back by one spacing once it drops
     * below -xDistanceBetween.
     */
    private float currentScrollPos = 0f;
    /**
     * Kept separate from tintColor so that setTintColor cannot change the color restored after
     * drawing.
     */
    private final Color RESET_COLOR = Color.WHITE.cpy();
    private Color tintColor = Color.WHITE.cpy();

    private TextureRegionEntity textureRegionEntity;

    public InfiniteScrollingTextureRegionEntity(int stackedInstances, float xInitialPosition, float xMovementSpeed, TextureRegionEntity textureRegionEntity) {
        // Spacing equals the draw width, so adjacent copies meet edge to edge.
        super(stackedInstances, xInitialPosition, textureRegionEntity.getDrawWidth(), xMovementSpeed);
        this.textureRegionEntity = textureRegionEntity;
    }

    @Override
    public void spawnInstances() {

    }

    public TextureRegionEntity getTextureRegionEntity() {
        return textureRegionEntity;
    }

    @Override
    public void animate(float delta) {
        // NOTE: see animate(float delta, Vector3 outPosMovement) from InfiniteScrollingModelInstance
        currentScrollPos += xMovementSpeed*delta;
        // Example: width 100, offset -98, speed -50, delta 0.1 gives -103, which wraps to -3.
        // Because the jump is exactly one width, the row looks continuous.
        if (currentScrollPos < -xDistanceBetween)
            currentScrollPos += xDistanceBetween;
    }

    public void setTintColor(float r, float g, float b, float a){
        tintColor.set(r, g, b, a);
    }

    public void render(SpriteBatch spriteBatch) {
        // Copy x example: initial 0, offset -3, entity x 0, i = 2, spacing 100 gives 197.
        for (int i = 0; i < this.stackedInstancesCount; i++) {
            spriteBatch.setColor(tintColor);
            spriteBatch.draw(textureRegionEntity.getTextureRegion(),
                    xInitialPosition + currentScrollPos + textureRegionEntity.getxPos() + (i * xDistanceBetween),
                    textureRegionEntity.getyPos(),
                    textureRegionEntity.getDrawWidth(),
                    textureRegionEntity.getDrawHeight());
            // Restores white so that later draws in the same batch are not tinted.
            spriteBatch.setColor(RESET_COLOR);
        }
    }

    public void render(SpriteBatch spriteBatch, float scaleX, float scaleY, float originX, float originY) {
        for (int i = 0; i < this.stackedInstancesCount; i++) {
            spriteBatch.setColor(tintColor);
            // Scale and origin change each copy's drawn size but not the spacing, so a scale other
            // than 1 leaves gaps or overlaps between copies.
            spriteBatch.draw(textureRegionEntity.getTextureRegion(),
                    xInitialPosition + currentScrollPos + textureRegionEntity.getxPos() + (i * xDistanceBetween),
                    textureRegionEntity.getyPos(),
                    originX,
                    originY,
                    textureRegionEntity.getDrawWidth(),
                    textureRegionEntity.getDrawHeight(),
                    scaleX,
                    scaleY,
                    0f);
            spriteBatch.setColor(RESET_COLOR);
        }
    }

    public void render(SpriteBatch spriteBatch, float scaleX, float scaleY, float originX, float originY, float xAdditionalOffset, float yAdditionalOffset) {
        for (int i = 0; i < this.stackedInstancesCount; i++) {
            spriteBatch.setColor(tintColor);
            // The extra offsets shift the whole row after the spacing is applied.
            spriteBatch.draw(textureRegionEntity.getTextureRegion(),
                    xInitialPosition + currentScrollPos + textureRegionEntity.getxPos() + (i * xDistanceBetween)+xAdditionalOffset,
                    textureRegionEntity.getyPos()+yAdditionalOffset,
                    originX,
                    originY,
                    textureRegionEntity.getDrawWidth(),
                    textureRegionEntity.getDrawHeight(),
                    scaleX,
                    scaleY,
                    0f);
            spriteBatch.setColor(RESET_COLOR);
        }
    }

    @Override
    public void resize(int width, int height) {
        // The spacing is re-read from the entity's draw width because that width can change on
        // resize; the width and height arguments are not used.
        xDistanceBetween = textureRegionEntity.getDrawWidth();
    }

}
