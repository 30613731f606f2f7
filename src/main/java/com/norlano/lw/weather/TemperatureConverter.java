/*
 * Converts whole Celsius degrees to rounded whole Fahrenheit degrees.
 */
package com.norlano.lw.weather;

public class TemperatureConverter {
	/**
	 * Rounded to the nearest degree: 0 gives 32, -40 gives -40, 21 gives 70.
	 */
	public static int celsiusToFahrenheit(int celsius) {
		// celsius * 9 is integer arithmetic before the float division; -1 gives -1.8 + 32 = 30.2,
		// rounded to 30.
		return Math.round(celsius * 9 / 5.0f + 32);
	}
}
