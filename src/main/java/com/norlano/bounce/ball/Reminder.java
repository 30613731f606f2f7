/*
 * Holds one reminder's month, day, label and enabled flag, plus nextDue, the minute before which
 * the scheduler won't pass it on again.
 */
package com.norlano.bounce.ball;

public class Reminder {
	String label;
	int month;
	int day;
	long nextDue;
	boolean enabled;
	
	public Reminder(int month, int day, String label, boolean enabled){
		set(day, month, label, enabled);
	}
	
	public void set(int day, int month, String label, boolean enabled){
		this.month = month;
		this.day = day;
		this.label = label;
		nextDue = 0;
		this.enabled = enabled;
	}
}
