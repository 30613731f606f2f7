/*
 * Mutable holder for current conditions with plain getters and setters; the boxed Integer lets an
 * unknown temperature stay null, unlike Reading's int fields.
 */
package com.norlano.lw.weather;

/**
 * Current conditions: the temperature in °C (null until known) and a summary such as "Rain".
 */
public class Conditions {
	Integer temperature;
	String summary;

	public Integer getTemperature() {
		return temperature;
	}

	public void setTemperature(Integer temperature) {
		this.temperature = temperature;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
