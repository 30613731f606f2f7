package com.norlano.lw.weather;

/**
 * One forecast day. Its callers keep the day's high in humidity and the low in temperature, both
 * in °C, and the summary in label.
 */
public class Reading {
	int humidity;
	int temperature;
	String label;

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
