/*
 * Builds three GL resources: a linear-filtered cubemap from the KTX data, a skybox shader from
 * classpath GLSL, and a cube mesh. render binds the cubemap to unit 0 and draws the cube with the
 * camera's projection, the view combined with the sky's rotation, and the scale. The rotation
 * quaternion is handed out by reference, so callers turn the sky by changing it between frames.
 */
package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.KTXTextureData;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.utils.Disposable;

/**
 * A cubemap sky drawn around the camera, behind everything else. The rotation turns the sky, the
 * scale magnifies it.
 */
public class EnvironmentCubemap implements Disposable {
    private final Cubemap cubemap;
    private final ShaderProgram shader;
    private final Mesh mesh;
    private final Quaternion rotation = new Quaternion();
    private final Matrix4 matrix = new Matrix4();
    private final Matrix4 rotationMatrix = new Matrix4();
    private float scale;

    public EnvironmentCubemap(KTXTextureData data, float scale) {
        cubemap = new Cubemap(data);
        cubemap.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        shader = new ShaderProgram(Gdx.files.classpath("com/elrolia/wallpaper/base/shaders/skybox.vertex.glsl"),
                Gdx.files.classpath("com/elrolia/wallpaper/base/shaders/skybox.fragment.glsl"));
        // Eight corners and 36 indices: two triangles for each of the six faces.
        mesh = new Mesh(true, 8, 36, VertexAttribute.Position());
        // Corners of the cube from -1 to 1; the first four lie at z = -1, the last four at z = 1.
        mesh.setVertices(new float[]{-1, -1, -1, 1, -1, -1, 1, 1, -1, -1, 1, -1, -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1});
        mesh.setIndices(new short[]{0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4, 0, 4, 7, 7, 3, 0,
                1, 5, 6, 6, 2, 1, 3, 2, 6, 6, 7, 3, 0, 1, 5, 5, 4, 0});
        this.scale = scale;
    }

    public Quaternion getRotation() {
        // Callers change this object itself; each render reads it again.
        return rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Expects depth test, culling and blending off, as ModelBatch.begin leaves them, so the sky
     * writes no depth and everything drawn later covers it.
     */
    public void render(Camera camera) {
        cubemap.bind(0);
        shader.bind();
        shader.setUniformMatrix("u_proj", camera.projection);
        // camera.view is copied into matrix and not changed; both matrices are reused on every
        // call, so nothing is allocated per frame.
        shader.setUniformMatrix("u_viewRotation", matrix.set(camera.view).mul(rotationMatrix.set(rotation)));
        shader.setUniformf("u_scale", scale);
        // Unit 0 matches cubemap.bind(0) above.
        shader.setUniformi("u_cubemap", 0);
        mesh.render(shader, GL20.GL_TRIANGLES);
    }

    @Override
    public void dispose() {
        // Frees the GPU memory of the cubemap, the shader and the mesh; none of them can be used
        // afterwards.
        cubemap.dispose();
        shader.dispose();
        mesh.dispose();
    }
}
