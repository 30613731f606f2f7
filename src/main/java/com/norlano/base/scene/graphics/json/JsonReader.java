/*
 * Hands a JSON string to org.json's JSONTokener, which JsonObject parses from.
 */
package com.norlano.base.scene.graphics.json;

import org.json.JSONTokener;

/**
 * Reads JSON text; the parsing is org.json's.
 */
public class JsonReader extends JSONTokener {

	public JsonReader(String text) {
		super(text);
	}
}
