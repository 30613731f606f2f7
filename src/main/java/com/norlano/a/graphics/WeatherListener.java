/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.norlano.a.graphics;

public interface WeatherListener {
	
}
