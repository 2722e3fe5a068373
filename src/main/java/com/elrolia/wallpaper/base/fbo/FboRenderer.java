/*
 * Renders a list of entities into an offscreen square frame buffer and exposes that buffer's color
 * texture through a texture descriptor. create must run before render or getColorTextureDesc,
 * because both use the buffer it builds. addRenderable appends to the list that each render call
 * draws. preRender and postRender run while the buffer is bound, before and after the batch, and
 * are empty here.
 */
package com.elrolia.wallpaper.base.fbo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrolia.wallpaper.base.entities.BaseEntity;

public class FboRenderer implements Disposable {

    private FrameBuffer fbo = null;
    private Array<BaseEntity> entityArray;

    /** Default texture descriptor for the FBO. */
    protected TextureDescriptor colorTextureDesc;

    public FboRenderer(){
        entityArray = new Array<BaseEntity>();
    }

    public void create(int size){
        // Square size-by-size buffer with RGB888 color (no alpha) and a depth attachment, which
        // the depth clear in render relies on.
        fbo = new FrameBuffer(Pixmap.Format.RGB888, size, size, true);
        colorTextureDesc = new TextureDescriptor<Texture>();
        // Linear filtering, with clamping so sampling at the borders does not wrap to the opposite
        // edge.
        colorTextureDesc.minFilter = colorTextureDesc.magFilter = Texture.TextureFilter.Linear;
        colorTextureDesc.uWrap = colorTextureDesc.vWrap = Texture.TextureWrap.ClampToEdge;
    }

    public void addRenderable(BaseEntity renderable){
        entityArray.add(renderable);
    }

    public void preRender(Camera cam){

    }

    public void render(ModelBatch modelBatch, Camera cam){
        fbo.begin();
        Gdx.gl.glClearColor(0.5f, 0.5f, 0.5f, 1f);
        // Depth is cleared along with color so depth values from the previous render cannot reject
        // this frame's fragments.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        preRender(cam);
        modelBatch.begin(cam);
        for (BaseEntity entity : entityArray) {
            entity.render(modelBatch);
        }
        modelBatch.end();
        postRender(cam);
        fbo.end();
    }

    public void postRender(Camera cam){

    }

    public TextureDescriptor getColorTextureDesc() {
        // The texture is attached on each call, so the buffer must exist: before create or after
        // dispose, fbo is null here.
        colorTextureDesc.texture = fbo.getColorBufferTexture();
        return colorTextureDesc;
    }

    public FrameBuffer getFbo() {
        return fbo;
    }

    @Override
    public void dispose() {
        if (fbo != null)
            fbo.dispose();
        // Nulling makes a repeated dispose skip the buffer.
        fbo = null;
    }
}
