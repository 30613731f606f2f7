/*
 * Computes the day's two sun-horizon crossing times for a stored latitude and longitude from
 * astronomical series in Julian centuries, and tells whether a Calendar's clock time falls inside
 * a window of minutes of the day. updateTimes fills the start and end fields and recomputes only
 * when the day of month changes. isInWindow calls updateTimes and then tests the time against
 * those fields, or against a range given to setSunTimes. Until setLocation is called, the
 * coordinates 0, 0 are used, and a latitude of 2000 selects fixed hours instead.
 */
package com.norlano.a.graphics;

import java.util.Calendar;

public class PrayerTimes {

	/**
	 * Day of month the stored times belong to; 0 matches no day, so it forces a recomputation.
	 */
	int lastDay = 0;
	int startHour;
	int startMinute;
	int endHour;
	int endMinute;
	float latitude = 0;
	float longitude = 0;
	/**
	 * Window bounds in minutes after local midnight; start exceeds end when the window crosses
	 * midnight.
	 */
	int endTotalMinutes;
	int startTotalMinutes;
	
	
	PrayerTimes()
	{
	}
	
	//compute equation of time
	public float equationOfTime(float jt)
	{
		 float epsilon = correctedObliquity(jt);
		 float l0 = sunMeanLongitude(jt);
		 float e = earthOrbitEccentricity(jt);
		 float m = meanAnomaly(jt);
		 float y = (float) Math.tan(toRadians(epsilon)/2.0);
		 y *= y;
		 float sin2l0 = (float) Math.sin(2.0 * toRadians(l0));
		 float sinm   = (float)Math.sin(toRadians(m));
		 float cos2l0 = (float)Math.cos(2.0 * toRadians(l0));
		 float sin4l0 = (float)Math.sin(4.0 * toRadians(l0));
		 float sin2m  = (float)Math.sin(2.0 * toRadians(m));
		 float Etime = y * sin2l0 - 2.0f * e * sinm + 4.0f * e * y *sinm * cos2l0
		             - 0.5f * y * y * sin4l0 - 1.25f * e * e * sin2m;
		 // Etime is in radians; one degree of rotation takes four minutes, hence the factor of
		 // four.
		 return toDegrees(Etime)*4.0f;	// in minutes of time
	}

	//returns time in minutes
	public float computeEventMinutes(int type, float jDay, float latitude, float longitude)
	{
		float jc = julianCenturies(jDay);
		float eqTime = equationOfTime(jc);
		float solarDec = sunDeclination(jc);
		float hourAngle = computeHourAngle(latitude, solarDec);
		// acos gives an angle in 0..π, so keeping it positive subtracts more and yields the
		// earlier crossing (type 1); negating it yields the later one (type 0).
		if (type == 0)
			hourAngle = -hourAngle;
		float delta = longitude + toDegrees(hourAngle);
		float timeDiff = 4.0f * delta;	// in minutes of time
		// 720 is noon UTC in minutes; the result can fall outside 0..1440.
		float timeUTC = 720.0f - timeDiff - eqTime;
		return timeUTC;
	}
	
	public int computeEventTime(int type, float jDay, float latitude, float longitude, int timeZone , boolean isDSTinEffect)
	{
	  float firstCalc = computeEventMinutes(type, jDay, latitude, longitude);
	  // The second pass evaluates the sun at the estimated event moment (1440 minutes per day)
	  // rather than at the day's start; the cast truncates, and NaN becomes 0.
	  return (int) computeEventMinutes(type, jDay + firstCalc / 1440.0f, latitude, longitude);
	}
	
	public float toRadians(float f) {
		return (float) (Math.PI * f / 180.0);
		
	}
	public float meanAnomaly(float jt)
	{
		 return 357.52911f + jt * (35999.05f - 0.0001537f * jt);
	}

	public float sunMeanLongitude(float jt)
	{
		 float l0 = 280.46646f + jt * (36000.76983f + 0.0003032f * jt);
		 // Keeps the longitude in 0..360, e.g. 280.46646 at jt = 0.
		 while(l0 > 360.0f)
		 	l0 -= 360.0f;
		 while(l0 < 0.0f)
		 	l0 += 360.0f;
		 return l0;
	}
	
	public float sunApparentLongitude(float jt)
	{
		 float o = sunTrueLongitude(jt);
		 float omega = 125.04f - 1934.136f * jt;
		 double lambda = o - 0.00569f - 0.00478f * Math.sin(toRadians(omega));
		 return (float) lambda;
	}
	
	public float earthOrbitEccentricity(float jt)
	{
		 return 0.016708634f - jt * (0.000042037f + 0.0000001267f * jt);
	}
	
	public float equationOfCenter(float jt)
	{
		float m = meanAnomaly(jt);
		float mrad = toRadians(m);
		float sinm = (float) Math.sin(mrad);
		float sin2m = (float) Math.sin(mrad+mrad);
		float sin3m = (float) Math.sin(mrad+mrad+mrad);
		float C = sinm * (1.914602f - jt * (0.004817f + 0.000014f * jt)) + sin2m * (0.019993f - 0.000101f * jt) + sin3m * 0.000289f;
		return C;
	}
	
	public float sunTrueLongitude(float jt)
	{
		 return sunMeanLongitude(jt) + equationOfCenter(jt);
	}
	
	public float correctedObliquity(float jt)
	{
		 float e = meanObliquity(jt);
		 float omega = 125.04f - 1934.136f * jt;
		 return (float) (e + 0.00256f * Math.cos(toRadians(omega)));
	}
	
	public float computeHourAngle(float lat, float solarDec)
	{
		float latRad = toRadians(lat);
		float sdRad  = toRadians(solarDec);
		// A zenith of 90.833 degrees accounts for refraction and the solar radius; acos returns
		// NaN when the sun never reaches it that day.
		float HA = (float) (Math.acos((float) (Math.cos(toRadians(90.833f))
		               / (Math.cos(latRad) * Math.cos(sdRad))
		               - Math.tan(latRad) * Math.tan(sdRad))));
		return HA;
	}
	
	public float sunDeclination(float jt)
	{
		 float e = correctedObliquity(jt);
		 float lambda = sunApparentLongitude(jt);
		 float sint = (float) (Math.sin(toRadians(e)) * Math.sin(toRadians(lambda)));
		 float theta = toDegrees((float) Math.asin(sint));
		 return theta;	
	}
	
	public float toDegrees(float f) {
		float degrees = (float) (180.0 * f /Math.PI);
		return degrees;
	}
	
	public float meanObliquity(float jt)
	{
		 float seconds = 21.448f - jt * (46.815f + jt * (0.00059f - jt * (0.001813f)));
		 // Builds 23°26' plus the seconds term, e.g. 23.439291 degrees at jt = 0.
		 float e0 = 23.0f + (26.0f + (seconds/60.0f))/60.0f;
		 return e0;	// in degrees
	}

	public float julianCenturies(float jDay)
	{
		 // 2451545.0 is the J2000 epoch, so that day gives 0.
		 return (jDay - 2451545.0f)/ 36525.0f;
	}

	public float julianDay(Calendar date)
	{
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DATE);
	    int year = date.get(Calendar.YEAR);
	    // The formula counts January and February as months 13 and 14 of the year before.
	    if (month <= 2) {
	    	year -= 1;
	    	month += 12;
	    }
		// Example: 1 Jan 2000 becomes year 1999 month 13, A = 19, B = -13, and JD = 1 + 2452653 +
		// 428 - 13 - 1524.5 = 2451544.5.
		float A = (float) Math.floor((float) year / 100.0f);
		float B = (float) (2.0f - A + Math.floor(A / 4.0f));
		float JD = (float) (day + (Math.floor((year + 4716) * 365.25f) + Math.floor((month + 1) * 30.6001f)) + B -
				1524.5);
		return JD;
	}
	
	public void setLocation(float latitude, float longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		// Clearing lastDay makes the next updateTimes recompute for the new place.
		lastDay = 0;
	}
	
	boolean useCustomRange = false;
	int customStartMinutes, customEndMinutes;
	
	public void setSunTimes(int customStartMinutes, int customEndMinutes)
	{
		this.customStartMinutes = customStartMinutes;
		this.customEndMinutes = customEndMinutes;
		// isInWindow then tests this range instead of the computed times.
		useCustomRange = true;
	}
	
	boolean isInWindow(Calendar c)
	{		
		int time = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);

		// Runs before the range test even with a custom range, keeping the computed fields
		// current.
		updateTimes(c);
		
		if(useCustomRange)
		{
			// With start 1320 and end 360, 23:00 (1380) is inside and 12:00 (720) is not; equal
			// bounds fall to the else branch, which accepts every time.
			if (customStartMinutes < customEndMinutes)
				return customStartMinutes <= time && time <= customEndMinutes;
			else
				return customStartMinutes <= time || time <= customEndMinutes;
		}
		else
		{
			if (startTotalMinutes < endTotalMinutes)
				return startTotalMinutes <= time && time <= endTotalMinutes;
			else	//start time is after end time when running at night
				return startTotalMinutes <= time || time <= endTotalMinutes;
		}
	}
	
	public void updateTimes(Calendar date)
	{
		float lat = latitude;
		float longi = longitude;
		// a latitude of 2000 means no location is known: use fixed times
		if (latitude == 2000)
		{
			// Days 3 to 9 of the month use 21:00 to 6:00, the others 17:30 to 8:00.
			if (date.get(Calendar.DAY_OF_MONTH) >= 3 && date.get(Calendar.DAY_OF_MONTH) <= 9)
			{
				startHour = 21;
				startMinute = 0;
				endHour = 6;
				endMinute = 0;
			}
			else
			{
				startHour = 17;
				startMinute = 30;
				endHour = 8;
				endMinute = 0;		
			}
			// The fixed hours bound the night, so the window (the day) runs from their end to their
			// start.
			startTotalMinutes = endHour * 60 + endMinute;
			endTotalMinutes = startHour * 60 + startMinute;
		}
		else
		{
			if (date.get(Calendar.DAY_OF_MONTH) != lastDay)
			{
				try
				{
					lastDay = date.get(Calendar.DAY_OF_MONTH);
					float JD = julianDay(date);
				    Calendar c = Calendar.getInstance();
				    // Offsets come from the current moment, not from the date passed in.
				    int zoneOffset = c.get(Calendar.ZONE_OFFSET); 
				    int dstOffset = c.get(Calendar.DST_OFFSET);
					// Integer division turns milliseconds into whole minutes, e.g. 3600000 becomes
					// 60.
					float timeZone = (zoneOffset + dstOffset) / (60 * 1000);
					// Start is the earlier crossing and end the later, both shifted from UTC
					// minutes to local minutes.
					int startTime = computeEventTime(1, JD, lat, longi, 0, false) + (int) timeZone;
					int endTime   = computeEventTime(0, JD, lat, longi, 0, false) + (int) timeZone;
					startHour = startTime / 60;
					startMinute = startTime % 60;
					endHour = endTime / 60;
					endMinute = endTime % 60;
					endTotalMinutes = endTime;
					startTotalMinutes = startTime;
				}
				catch (Exception e)
				{
					if (date.get(Calendar.DAY_OF_MONTH) >= 3 && date.get(Calendar.DAY_OF_MONTH) <= 9)
					{
						startHour = 21;
						startMinute = 0;
						endHour = 6;
						endMinute = 0;
					}
					else
					{
						startHour = 17;
						startMinute = 30;
						endHour = 8;
						endMinute = 0;		
					}
				}
			}
		}
	}
	
}
