/*
 * Adapts an Android AssetManager to ResourceLoader by forwarding open; the caller closes the
 * returned stream, and a missing asset surfaces as an IOException.
 */
package com.norlano.engine.framework.impl;

import android.content.res.AssetManager;

import com.norlano.wallpaper.framework.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's assets by name.
 */
public class AssetLoader implements ResourceLoader {

	final AssetManager assets;

	public AssetLoader(AssetManager assets) {
		this.assets = assets;
	}

	@Override
	public InputStream open(String fileName) throws IOException {
		return assets.open(fileName);
	}
}
