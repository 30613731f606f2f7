/*
 * Wraps one org.json JSONObject: it parses from a JsonReader, puts ints with chaining, and its
 * typed getters delegate to org.json, with nested objects and arrays returned wrapped as well.
 */
package com.norlano.base.scene.graphics.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object on top of org.json; its getters throw when the name is missing or of another type.
 */
public class JsonObject {

	private final JSONObject object;

	public JsonObject() {
		this(new JSONObject());
	}

	public JsonObject(JsonReader reader) throws RequestException {
		try {
			// A parse failure becomes a RequestException that carries only the message, so the
			// JSONException itself is not kept as a cause.
			object = new JSONObject(reader);
		} catch (JSONException e) {
			throw new RequestException(e.getMessage());
		}
	}

	/**
	 * Package-private, so only classes in this package wrap a raw JSONObject.
	 */
	JsonObject(JSONObject object) {
		this.object = object;
	}

	public JsonObject put(String name, int value) throws JSONException {
		object.put(name, value);
		// Returning this lets several puts be chained on one object.
		return this;
	}

	public int getInt(String name) throws JSONException {
		return object.getInt(name);
	}

	public long getLong(String name) throws JSONException {
		return object.getLong(name);
	}

	public double getDouble(String name) throws JSONException {
		return object.getDouble(name);
	}

	public boolean getBoolean(String name) throws JSONException {
		return object.getBoolean(name);
	}

	public String getString(String name) throws JSONException {
		return object.getString(name);
	}

	public JsonObject getObject(String name) throws JSONException {
		return new JsonObject(object.getJSONObject(name));
	}

	public JsonArray getArray(String name) throws JSONException {
		return new JsonArray(object.getJSONArray(name));
	}

	@Override
	public String toString() {
		// Gives org.json's compact text of the object.
		return object.toString();
	}
}
