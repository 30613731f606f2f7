/*
 * Keeps indexed reminders and hands due ones to a CountdownClock. setEntry inserts or updates an
 * entry and may pass it to the clock at once; notifyDue, called repeatedly, passes each enabled
 * entry whose nextDue minute has passed, then moves that nextDue forward by a gap chosen from the
 * days left until its month and day.
 */
package com.norlano.bounce.ball;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderScheduler {
	ArrayList<Reminder> entries;
	long lastCheck;
	boolean enabled;
	boolean skipFirst;
	int shortGapDays;
	int midGapDays;
	int longGapDays;
	int repeatDivisor;
	CountdownClock notifier;
	boolean dirty = false;
	long holdUntil = 0;
	
	public ReminderScheduler(int sizeAllocation, CountdownClock notifier){
		entries = new ArrayList<Reminder>(sizeAllocation);
		this.notifier = notifier;
		longGapDays = 10;
		midGapDays = 5;
		shortGapDays = 2;
		repeatDivisor = 5;
		lastCheck = 0;
		enabled = true;
		skipFirst = true;
	}
	
	public void markDirty(){
		dirty = true;
	}
	
	public void setIntervals(int l, int m, int s, int r){
		longGapDays = l;
		midGapDays = m;
		shortGapDays = s;
		repeatDivisor = r;
	}
	
	public void setEntry(int i, int day, int month, String label, boolean enabled){
		Reminder r;
		if(entries.size()>i) {
			 r = entries.get(i);
			 r.set(day, month, label, enabled);
			 this.entries.set(i, r);
			 // The entry reaches the clock at once only as index 0 with skipFirst off, or after
			 // markDirty; dirty clears after every call, so one markDirty covers one setEntry.
			 if((i==0 && !skipFirst) || dirty){
				 notifier.addItem(r);
				 notifier.resetCursor();
			 }
		}
		else {
			r = new Reminder(day, month, label, enabled);
			r.set(day, month, label, enabled);
			// Appending needs i equal to the list size, since ArrayList.add throws for a larger
			// index.
			this.entries.add(i, r);
			if((i==0 && !skipFirst) || dirty){
				 notifier.addItem(r);
				 notifier.resetCursor();
			 }
		}
		dirty = false;
	}
	
	public void setEnabled(boolean b){
		this.enabled = b;
	}
	
	public void notifyDue(){
		if(enabled){
			Calendar now = Calendar.getInstance();
			// Whole minutes since the epoch, the unit of nextDue and lastCheck.
			long currentTime = now.getTimeInMillis()/60000;
			
				// If the clock has moved back before the last check, nothing fires.
				if(lastCheck <= currentTime){
					for(int i=0; i<entries.size(); i++){
						Reminder r = entries.get(i);
						if(r.enabled){
							if(currentTime > r.nextDue){
								if(notifier.addItem(r)){
									if((now.get(Calendar.MONTH)==r.month && now.get(Calendar.DAY_OF_MONTH)==r.day)){
										// On the day itself the entry repeats every
										// 1440/repeatDivisor minutes in integer math, 288 with the
										// default 5; a divisor of 0 throws ArithmeticException.
										r.nextDue = currentTime+ (60*24)/this.repeatDivisor;
									}
									else {
										Calendar c = Calendar.getInstance();
										c.set(now.get(Calendar.YEAR), r.month, r.day, 0, 0, 0);
										float diff = c.getTimeInMillis()-now.getTimeInMillis();
										if(diff<0){
											// Midnight of that date has passed this year, so next
											// year's date is measured.
											c.set(now.get(Calendar.YEAR)+1, r.month, r.day, 0, 0, 0);
											diff = c.getTimeInMillis()-now.getTimeInMillis();
										}
										int dayDiff = (int) Math.floor(diff/(1000f*60f*60f*24f));
										// Gaps by days left: over 30 gives 10 days, over 15 gives
										// 5, 2 to 15 gives 2, under 2 gives the same-day repeat.
										// Example: 18 days left gives 5*1440 = 7200 minutes.
										if(dayDiff > 30){
											r.nextDue = currentTime + (60*24)*this.longGapDays;
										}
										else {
											if(dayDiff > 15){
												r.nextDue = currentTime + (60*24)*this.midGapDays;
											}
											else {
												if(dayDiff >= 2){
													r.nextDue = currentTime + (60*24)*this.shortGapDays;
												}
												else if(dayDiff < 2) {
													r.nextDue = currentTime+ (60*24)/this.repeatDivisor;
												}
											}
										}
									}
								}
								else {
									// When the clock refuses an item, later entries wait for the
									// next call, though lastCheck still advances.
									break;
								}
							}
						}
					}
					lastCheck = currentTime;
				}
		}
	}
}
