/*
 * Turns a time into one of twelve phase steps by counting lunar months since the reference new
 * moon and keeping only the fraction of the current month.
 */
package com.norlano.a.graphics;

import java.util.Calendar;

/**
 * The moon's phase in twelve steps: 0 new, 3 first quarter, 6 full, 9 last quarter.
 */
public class Moon {
	// A new moon: 2000-01-06 18:14 UT, and the mean length of a lunar month in days.
	static final double NEW_MOON_MILLIS = 947182440000.0;
	static final double SYNODIC_DAYS = 29.530588853;

	/**
	 * The phase at the moment c holds. nearest rounds to the closest of the twelve steps; without
	 * it the step that has begun is returned.
	 */
	public int getPhase(Calendar c, boolean nearest) {
		double days = (c.getTimeInMillis() - NEW_MOON_MILLIS) / 86400000.0;
		double age = days / SYNODIC_DAYS;
		// Floor keeps the fraction in [0, 1) even for times before the reference.
		age -= Math.floor(age);
		double steps = age * 12;
		if (nearest)
			steps += 0.5;
		// The modulo folds a rounded 12 back to 0: age 0.97 gives 11.64, plus 0.5 makes 12.14, so
		// the result is step 0.
		return ((int) Math.floor(steps)) % 12;
	}
}
