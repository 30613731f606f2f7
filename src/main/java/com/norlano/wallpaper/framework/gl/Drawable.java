/*
 * Loads an image through a ResourceLoader and decodes it with BitmapFactory. It reorders the ARGB
 * pixels into RGBA bytes, uploads them as a GL texture and keeps the texture name so render can
 * bind it later. Loading runs in the constructor and again on reload, each time under a freshly
 * generated name.
 */
package com.norlano.wallpaper.framework.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlano.engine.core.view.GameView;
import com.norlano.wallpaper.framework.ResourceLoader;
import com.norlano.wallpaper.framework.view.Game;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture read from the assets and uploaded through the view's GL10 as RGBA bytes. width and
 * height are its size in pixels.
 */
public class Drawable {
	final GameView view;
	final ResourceLoader loader;
	final String fileName;
	final boolean filtered;
	/**
	 * Name from glGenTextures; replaced by every load.
	 */
	int textureId;
	public int width;
	public int height;

	/**
	 * Uploads at once, so view.getGl() must already return the GL10 in use; SceneTest sets it
	 * before setupGl.
	 */
	public Drawable(GameView view, ResourceLoader loader, String fileName, boolean filtered) {
		this.view = view;
		this.loader = loader;
		this.fileName = fileName;
		this.filtered = filtered;
		load();
	}

	public Drawable(Game game, String fileName, boolean filtered) {
		this(game.getGameView(), game.getResourceLoader(), fileName, filtered);
	}

	/**
	 * Reads the file again and uploads it under a new texture name, as needed after the GL
	 * context was lost.
	 */
	public void reload() {
		load();
	}

	/**
	 * Binds the texture for the drawing that follows.
	 */
	public void render() {
		view.getGl().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	/**
	 * Order matters: the stream is closed before any GL work, and the bitmap is read out and
	 * recycled before the upload. A failed open or decode throws RuntimeException naming the file.
	 */
	void load() {
		Bitmap bitmap;
		InputStream in = null;
		try {
			in = loader.open(fileName);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		// decodeStream returns null for data it cannot decode rather than throwing, so this check
		// is what reports a bad file.
		if (bitmap == null)
			throw new RuntimeException("Couldn't decode texture '" + fileName + "'");
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		// Frees the bitmap's pixel memory, which is allowed here because getPixels has already
		// copied the pixels into argb.
		bitmap.recycle();
		// Four bytes per pixel in a direct buffer, which GL reads from native memory.
		ByteBuffer pixels = ByteBuffer.allocateDirect(argb.length * 4);
		pixels.order(ByteOrder.nativeOrder());
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			// getPixels gives packed ARGB ints, while GL_RGBA wants R, G, B, A bytes; 0x80FF0000,
			// half-transparent red, becomes FF, 00, 00, 80.
			pixels.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
		}
		// The puts left the position at the end; rewinding makes the upload start from the first
		// pixel.
		pixels.position(0);

		GL10 gl = view.getGl();
		int[] ids = new int[1];
		// A fresh name on every load, so reload never reuses the previous id.
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// Neither filter uses mipmaps, so the single level-0 image is enough for the texture to
		// sample.
		int filter = filtered ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, pixels);
		// Leaves no texture bound; drawing must call render to bind this one.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}
}
