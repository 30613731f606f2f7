/*
 * Groups one Conditions with a growing list of Reading entries; getReadings returns the live list
 * itself, so readings added through it are what getLatest sees.
 */
package com.norlano.lw.weather;

import java.util.ArrayList;

/**
 * A weather report: the current conditions and the daily forecast readings, in the order added.
 */
public class Report {
	Conditions conditions;
	final ArrayList<Reading> readings = new ArrayList<Reading>();

	public Conditions getConditions() {
		return conditions;
	}

	public void setConditions(Conditions conditions) {
		this.conditions = conditions;
	}

	public ArrayList<Reading> getReadings() {
		return readings;
	}

	/**
	 * The reading added last.
	 */
	public Reading getLatest() {
		// On an empty list size() - 1 is -1, and get throws IndexOutOfBoundsException.
		return readings.get(readings.size() - 1);
	}
}
