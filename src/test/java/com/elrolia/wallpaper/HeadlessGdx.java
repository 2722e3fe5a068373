package com.elrolia.wallpaper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * libGDX's headless backend with a GL stand-in, for driving listeners on the test's own thread.
 * The stand-in does GL's part as a working driver answers: it hands out names, compiles and links
 * every shader, reports frame buffers complete and answers glGetIntegerv; it draws nothing.
 */
public final class HeadlessGdx {

    public static final int WIDTH = 540, HEIGHT = 960;

    public static HeadlessApplication app;
    public static int maxTextureSize = 4096;

    private HeadlessGdx() {}

    /** Starts the backend with fresh preferences in a temporary folder, one object a name as on desktop. */
    public static HeadlessApplication start(Application.ApplicationType type) {
        File folder = new File(System.getProperty("java.io.tmpdir"), "prefs-" + System.nanoTime());
        Map<String, Preferences> opened = new HashMap<>();
        return start(type, name -> opened.computeIfAbsent(name, key -> new HeadlessPreferences(Gdx.files.absolute(new File(folder, key).getPath()))));
    }

    public static HeadlessApplication start(final Application.ApplicationType type, final Function<String, Preferences> preferences) {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // No loop of its own: the test calls the listener's create and render.
        config.renderInterval = -1;
        app = new HeadlessApplication(new ApplicationAdapter() {}, config) {
            @Override public ApplicationType getType() {
                return type;
            }

            @Override public Preferences getPreferences(String name) {
                return preferences.apply(name);
            }
        };
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() {
                return WIDTH;
            }

            @Override public int getHeight() {
                return HEIGHT;
            }

            @Override public int getBackBufferWidth() {
                return WIDTH;
            }

            @Override public int getBackBufferHeight() {
                return HEIGHT;
            }

            @Override public float getDeltaTime() {
                return 1 / 60f;
            }
        };
        Gdx.gl = Gdx.gl20 = gl();
        return app;
    }

    /** create and resize, as a backend starts a listener. */
    public static void create(ApplicationListener listener) {
        listener.create();
        listener.resize(WIDTH, HEIGHT);
    }

    /** One frame: posted runnables first, then render, as libGDX's loop does. */
    public static void frames(ApplicationListener listener, int count) {
        for (int i = 0; i < count; i++) {
            app.executeRunnables();
            listener.render();
        }
    }

    private static GL20 gl() {
        final int[] names = {1};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class, GL30.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.startsWith("glGen") && method.getReturnType() == int.class || name.equals("glCreateShader") || name.equals("glCreateProgram")) {
                return names[0]++;
            }
            switch (name) {
                case "glGetShaderiv":
                case "glGetProgramiv":
                    int pname = (Integer) args[1];
                    ((IntBuffer) args[2]).put(0, pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES ? 0 : 1);
                    return null;
                case "glGetIntegerv":
                    ((IntBuffer) args[1]).put(0, (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? maxTextureSize : 16);
                    return null;
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetString":
                    return "2.0";
            }
            Class<?> type = method.getReturnType();
            if (type == String.class) return "";
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            return type == float.class ? (Object) 0f : null;
        });
    }
}
