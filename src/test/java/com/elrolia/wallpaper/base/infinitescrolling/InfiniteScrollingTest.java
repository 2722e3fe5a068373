/*
 * Checks InfiniteScrollingModelInstance in its per-copy and cached modes, its renderable sorter,
 * and the tiling of InfiniteScrollingTextureRegionEntity. drawnX records each renderable's x
 * translation (M03) when the batch ends and sorts the values, so positions can be compared as one
 * string. drawn is per test instance, so each test starts with it empty.
 */
package com.elrolia.wallpaper.base.infinitescrolling;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.HeadlessGdx;
import com.elrolia.wallpaper.base.entities.TextureRegionEntity;

import org.junit.Before;
import org.junit.Test;

public class InfiniteScrollingTest {

    private final Array<Float> drawn = new Array<>();

    @Before
    public void start() {
        HeadlessGdx.start(Application.ApplicationType.Android);
    }

    /** A row of 3 boxes from x 1, 2 apart, moving left 1 per second for 2.5 seconds. */
    private String drawnX(boolean useCache) {
        // Per-copy worked example: 2.5 s at −1 per second moves the copies at 1, 3 and 5 to −1.5,
        // 0.5 and 2.5. The first copy wraps to the end of the row, 6 further, at 4.5, giving [0.5,
        // 2.5, 4.5].
        InfiniteScrollingModelInstance row = new InfiniteScrollingModelInstance(1, 3, 2, -1,
                new ModelInstance(new ModelBuilder().createBox(1, 1, 1, new Material(), VertexAttributes.Usage.Position)), useCache);
        // Creates the copies before any animation.
        row.spawnInstances();
        // Two steps of 1.5 s and 1 s, 2.5 s in all.
        row.animate(1.5f);
        row.animate(1f);
        ModelBatch batch = new ModelBatch() {
            @Override public void end() {
                for (Renderable renderable : renderables) drawn.add(renderable.worldTransform.val[Matrix4.M03]);
                super.end();
            }
        };
        // A default camera is enough, since only the transforms are read.
        batch.begin(new PerspectiveCamera());
        row.render(batch, new Environment());
        batch.end();
        drawn.sort();
        return drawn.toString();
    }

    @Test
    public void modelCopiesScrollAndTheFirstWrapsToTheEndOfTheRow() {
        assertEquals("[0.5, 2.5, 4.5]", drawnX(false));
    }

    /**
     * The single baked renderable moves by −2.5 and wraps back by one spacing of 2, leaving the
     * offset at −0.5.
     */
    @Test
    public void cachedRowScrollsAsOneAndWrapsByOneSpacing() {
        // The cache bakes the copies at 1, 3 and 5 into one mesh and moves that.
        assertEquals("[-0.5]", drawnX(true));
    }

    @Test
    public void cacheSorterPutsShadowPartsFirstOrderedByHeight() {
        ModelInstance box = new ModelInstance(new ModelBuilder().createBox(1, 1, 1, new Material(), VertexAttributes.Usage.Position));
        Mesh mesh = box.model.meshes.first();
        Array<Renderable> parts = new Array<>();
        // Each entry is a mesh part id and a height. The height becomes the part's y translation.
        for (String part : new String[]{"Shadow 1", "xShadow 5", "Rock 0"}) {
            Renderable renderable = new Renderable();
            renderable.meshPart.set(part.split(" ")[0], mesh, 0, 36, GL20.GL_TRIANGLES);
            renderable.material = box.materials.first();
            renderable.worldTransform.setToTranslation(0, Float.parseFloat(part.split(" ")[1]), 0);
            parts.add(renderable);
        }
        // The sorter is an inner class, so an instance is needed to build it. Both Shadow-named
        // parts must come first, lower height first (1 before 5), then Rock.
        new InfiniteScrollingModelInstance(0, 1, 1, 0, box, true).new InfiniteScrollingItemSorter().sort(new PerspectiveCamera(), parts);
        String order = "";
        for (Renderable renderable : parts) order += renderable.meshPart.id + " ";
        assertEquals("Shadow xShadow Rock ", order);
    }

    @Test
    public void textureStripTilesTheScreenSizedRegionScrollsWrapsAndFollowsParallax() {
        final Array<String> draws = new Array<>();
        SpriteBatch batch = new SpriteBatch() {
            @Override public void draw(TextureRegion region, float x, float y, float width, float height) {
                draws.add(x + "," + y + " " + width + "x" + height + " " + getColor());
            }
        };
        // Half the 960 screen height tall, a quarter of it up: 960x480 at y 240.
        TextureRegionEntity region = new TextureRegionEntity(new TextureRegion(new Texture(200, 100, Pixmap.Format.RGBA8888)), 0.25f, 0.5f, 1f);
        // The expected draws are exactly 960 apart (−29.406 and 930.594), so two screen-wide tiles
        // cover the screen.
        InfiniteScrollingTextureRegionEntity strip = new InfiniteScrollingTextureRegionEntity(2, 10, -100, region);
        // Every draw carries the red tint (ff0000ff). The batch colour must be white again after
        // render.
        strip.setTintColor(1, 0, 0, 1);
        strip.animate(10f);
        // The same offset is applied twice before render. The expected x values include its
        // effect.
        region.setOffset(1, 0);
        region.setOffset(1, 0);
        strip.render(batch);
        assertEquals("[-29.406,240.0 960.0x480.0 ff0000ff, 930.594,240.0 960.0x480.0 ff0000ff]", draws.toString());
        assertEquals(Color.WHITE, batch.getColor());
        // resetOffset returns the region's x position to 0.
        region.resetOffset();
        assertEquals(0, region.getxPos(), 0);
    }
}
