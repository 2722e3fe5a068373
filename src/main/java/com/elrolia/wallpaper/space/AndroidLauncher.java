/*
 * Builds the wallpaper as a MainWallpaper backed by Android planet settings. On create it first
 * reads the GL maximum texture size and stores it as a string in the launcher's shared
 * preferences, then runs the normal creation.
 */
package com.elrolia.wallpaper.space;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import com.elrolia.wallpaper.base.BaseAndroidLauncher;
import com.elrolia.wallpaper.base.BaseWallpaper;

import java.nio.IntBuffer;

public class AndroidLauncher extends BaseAndroidLauncher {

	@Override
	public BaseWallpaper buildWallpaper() {
		return new MainWallpaper(new AndroidPlanetSettings(this)) {
			@Override public void create() {

				IntBuffer buffer = BufferUtils.newIntBuffer(16);
				Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
				int size = buffer.get(0);
				String lastSize = AndroidLauncher.this.sharedPreferences.getString("MAX_TEXTURE_SIZE", "nothing-yet");

				// Writes only when the stored value differs. The default "nothing-yet" never
				// matches a number, so the first run always writes, and later runs with the same
				// size skip the write.
				if (!lastSize.equals(""+size)) {
					AndroidLauncher.this.sharedPreferences.edit().putString("MAX_TEXTURE_SIZE", "" + size).commit();
				}

				super.create();
			}
		};
	}
}
