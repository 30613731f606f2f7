/*
 * Mutable holder for one forecast day; high and low are plain ints defaulting to 0, so an unset
 * value cannot be told from zero.
 */
package com.norlano.lw.weather;

/**
 * One forecast day: the day's high and low, both in °C, and the summary in label.
 */
public class Reading {
	int high;
	int low;
	String label;

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public int getLow() {
		return low;
	}

	public void setLow(int low) {
		this.low = low;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
