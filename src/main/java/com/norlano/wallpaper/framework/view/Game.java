/*
 * Lets Drawable's second constructor take both the GameView to upload to and the ResourceLoader to
 * read from.
 */
package com.norlano.wallpaper.framework.view;

import com.norlano.engine.core.view.GameView;
import com.norlano.wallpaper.framework.ResourceLoader;

/**
 * What a scene's owner provides to load textures: the view it draws on and its files.
 */
public interface Game {
	GameView getGameView();

	ResourceLoader getResourceLoader();
}
