/*
 * Abstract base holding the GameView a scene draws on, fixed at construction. It leaves surface
 * setup and the per-frame update and draw to subclasses, and this constructor leaves game null.
 */
package com.norlano.wallpaper.framework;

import com.norlano.engine.core.view.GameView;
import com.norlano.wallpaper.framework.view.Game;

/**
 * A scene drawn on a GameView: the renderer calls setupGl when the surface is (re)made, then
 * update and draw once a frame.
 */
public abstract class SceneBase {
	protected final GameView view;
	/**
	 * The game that owns the scene, if there is one; a scene built on a bare GameView has none.
	 */
	protected Game game;

	public SceneBase(GameView view) {
		this.view = view;
	}

	public abstract void setupGl();

	public abstract void update(float elapsedTime);

	public abstract void draw(float partialTime, float elapsedTime);
}
