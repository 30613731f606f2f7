/*
 * Maps a file name to an open stream; callers close it, as Drawable does.
 */
package com.norlano.wallpaper.framework;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's bundled files (the assets) by name.
 */
public interface ResourceLoader {
	InputStream open(String fileName) throws IOException;
}
