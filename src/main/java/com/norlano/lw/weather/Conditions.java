package com.norlano.lw.weather;

/**
 * Current conditions: the temperature in °C (null until known) and a summary such as "Rain".
 */
public class Conditions {
	Integer high;
	String summary;

	public Integer getHigh() {
		return high;
	}

	public void setHigh(Integer high) {
		this.high = high;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
