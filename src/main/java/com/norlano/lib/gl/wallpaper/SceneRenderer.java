package com.norlano.lib.gl.wallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * Base of a wallpaper service whose engines draw with OpenGL ES (see GLWallpaperEngine).
 */
public abstract class SceneRenderer extends WallpaperService {
}
