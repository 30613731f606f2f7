/*
 * A checked exception that holds only a message; JsonObject throws it when parsing fails.
 */
package com.norlano.base.scene.graphics.json;

/**
 * A reply that is not the JSON the caller asked for. HttpFetcher stops retrying on it.
 */
public class RequestException extends Exception {

	public RequestException(String message) {
		super(message);
	}
}
