/*
 * Wraps an org.json JSONArray and returns each element wrapped as a JsonObject.
 */
package com.norlano.base.scene.graphics.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array of objects on top of org.json.
 */
public class JsonArray {

	private final JSONArray array;

	JsonArray(JSONArray array) {
		this.array = array;
	}

	public int size() {
		return array.length();
	}

	public JsonObject get(int index) throws JSONException {
		// getJSONObject throws JSONException when the element is not an object or the index is out
		// of range.
		return new JsonObject(array.getJSONObject(index));
	}
}
