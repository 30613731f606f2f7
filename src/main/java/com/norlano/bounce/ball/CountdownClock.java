/*
 * Renders a digital clock or a day countdown out of a shared pool of Ball tiles, one DotMatrixFont
 * glyph at a time, and switches between the two with a throw-and-scatter animation. Once reset()
 * sets state 2, update drives updateAnimation each frame. updateAnimation rotates through two
 * reminder slots and the scheduler's menu entries, then calls drawClock in select mode or
 * drawCountdown otherwise. Both draw methods run at most once per wall-clock second unless forced.
 * They compare new text with the cached timeText and dateText so that only changed characters are
 * redrawn, and each part of the display keeps a fixed range of tile indices. Tiles past the end of
 * the new drawing are freed, and tileCount records that end so the next flip knows which tiles to
 * throw.
 */
package com.norlano.bounce.ball;

import com.norlano.a.math.Pose;
import com.norlano.a.math.Vector2;
import com.norlano.a.math.Vector3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class CountdownClock extends Pose {
	/**
	 * Shown on January 1 and December 25 by drawCountdown, split at the first space into two
	 * lines; each must contain a space, or substring throws.
	 */
	String newYearText = "Happy New Year!";
	String christmasText = "Merry Christmas!";
	String countdownLabel = "Countdown";
	public boolean fullSize = false;
	/**
	 * Countdown target, with months in Calendar's zero-based numbering, so 2 and 3 mean March 3;
	 * both are overwritten from the active slot's Reminder on each rotation.
	 */
	public int targetDay = 3;
	public int targetMonth = 2;
	public int reservedA = 0;
	public int reservedB = 0;
	/**
	 * When true, the day count is one higher and the hours, minutes and seconds are blanked.
	 */
	boolean inclusiveDays = false;
	
	/**
	 * Last drawn clock characters; the draw methods compare against these to redraw only changed
	 * positions, and filling them with spaces makes every position count as changed.
	 */
	StringBuffer timeText = new StringBuffer(9);
	/**
	 * Last date or label, right-aligned in 50 characters and compared the same way so that an
	 * unchanged label is not redrawn.
	 */
	StringBuffer dateText = new StringBuffer(50);
	float scale = 1.0f;
	float baseScale = 1.0f;

	/**
	 * Seconds a slot stays on screen before updateAnimation rotates; elapsed counts toward it.
	 */
	float pauseTime = 12;
	
	float offsetY = 0;
	float offsetX = 0;
	/**
	 * While flipping, nothing is drawn and flipTimer counts down; starting at 0, the flip ends on
	 * the first update with a positive deltaTime.
	 */
	float flipTimer = 0;
	boolean flipping = true;
	public int textWidth = 0;
	
	public float textScale = 1.0f;
	
	boolean hidden = false;

	int[] slotStates = new int[2]; // 0 = empty, 1 = filled but not set, 2 = set
	int activeSlot = 0;
	Reminder[] slotItems = new Reminder[2];
	boolean started = false;
	int spareCounter = 0;
	boolean animating = false;
	/**
	 * True while the clock is shown, false while a reminder's countdown is shown.
	 */
	boolean selectMode = true;
	float elapsed = 0;
	boolean justFlipped = false;
	boolean useOffset = true;
	float offsetScale = 1.0f;
	float offsetDeltaX = 0;
	float offsetDeltaY = 0;
	/**
	 * Set by setScale and setOrigin; while true the draw methods pass dontUpdate false to
	 * drawGlyph, and each draw clears it.
	 */
	boolean needsRedraw = true;
	
	/**
	 * One past the last tile index in use; tiles below it are thrown or scattered when the display
	 * flips.
	 */
	public int tileCount = 480;
	/**
	 * Tile index where the date or label ends and the extra lines begin; reused when the label is
	 * unchanged.
	 */
	int labelEnd = 580;
	
	Vector2 origin = new Vector2();
	
	DotMatrixFont font;
	/**
	 * Only value 2, set by reset, makes update do anything.
	 */
	int state;
	public boolean enabled = true;
	public boolean firstPass = false;
	public boolean finished = false;
	public boolean ready = true;
	int counter = 0;
	int tick = 0;
	Ball[] tiles;
	int tileTotal = 0;
	String line1;
	String line2;
	String line3;
	/**
	 * Forces the extra lines to be redrawn and leftover tiles to be freed on the next draw.
	 */
	Boolean dirty;
	/**
	 * Epoch second of the last draw; setting it to 0 makes the next draw call run.
	 */
	long lastSecond;
	Random random;
	float idleTime = 0;
	Vector3 cursor;
	public ReminderScheduler menu;
	boolean repeat = true;
	boolean needsMenu = false;
	public long deadline = 0; // While this lies in the future, drawCountdown does not update
	float[] offsets;
	int maxOffsets = 10;
	int lastIndex = -1;
	
	Calendar lastCalendar; //Just to remember the last draw time
	String lastLabel;
	boolean ignoreDst;
	boolean use12Hour = false;
	boolean showDate;
	
	/**
	 * ballBuffer is shared with the DotMatrixFont, which draws into it by tile index; the
	 * tileCount parameter only sets tileTotal and leaves the tileCount field at 480.
	 */
	public CountdownClock (float x, float y, float z, Ball[] ballBuffer, int tileCount, Random r) {
		super (x, y, z, 0);
		cursor = new Vector3(x, y, 0);
		random = r;
		line1 = "";
		line2 = "";
		line3 = "";
		dirty = false;
		tiles = ballBuffer;
		tileTotal = tileCount;
		font = new DotMatrixFont(ballBuffer, r);
		float maxGlyphLength = 0;
		for (int i = 0; i < DotMatrixFont.glyphTable.length; i++) {
			if (DotMatrixFont.glyphTable[i].length > maxGlyphLength) {
				maxGlyphLength = DotMatrixFont.glyphTable[i].length;
			}
		}
		offsets = new float[maxOffsets];
		state = 0;
		idleTime = 0;
		finished = false;
		ready = true;
		counter = 0;
		tick = 0;
		deadline = 0;
		lastIndex = -1;
		use12Hour = false;
		
		// Caches start as spaces so the first draw sees every character as changed; timeText gets
		// 11 positions, matching drawCountdown's buffer.
		timeText.insert(0, "           ");
		dateText.insert(0, "                                                  ");
		showDate = true;
		
		needsMenu = false;
		repeat = true;
	}
	
	/**
	 * Loads the next item into slot 0 and sets elapsed to pauseTime, so the updateAnimation call
	 * that invoked it passes the pause check with any positive deltaTime and switches in the same
	 * tick.
	 */
	private void advanceSelection () {
		Reminder toFind = null;
		needsMenu = false;
		// From the clock, the first enabled entry is queued; if none is enabled, only needsMenu is
		// cleared.
		if (selectMode) {
			boolean foundFirst = false;
			for (int i=0; i < menu.entries.size(); i++) {
				if (menu.entries.get(i).enabled) {
					toFind = menu.entries.get(i);
					foundFirst = true;
					break;
				}
			}
			if (foundFirst) {
				activeSlot = 0;
				slotStates[0] = 1;
				slotStates[1] = 0;
				slotItems[0] = toFind;
				elapsed = pauseTime;
				dirty = true;
			}
			return;
		}
		Reminder current = null;
		// The slot marked set is the one on screen; slot 1 wins if both are.
		if (slotStates[0] == 2) {
			current = slotItems[0];
		}
		if (slotStates[1] == 2) {
			current = slotItems[1];
		}
		// startIndex stays 0 if the shown item is not in the list, so the search below starts at
		// entry 1.
		int startIndex = 0;
		for (int i=0; i < menu.entries.size(); i++) {
			if (menu.entries.get(i) == current) {
				startIndex = i;
				break;
			}
		}
		
		// Moving past the last entry leaves the search loop empty, and the equality check below
		// then sends control back to the clock.
		if (startIndex == menu.entries.size() - 1) {
			startIndex++;
		} 
		// Search for the next enabled entry after the current one; if there is none, go back to the clock.
		
		int index = startIndex;
		for (int i = startIndex + 1; i < menu.entries.size(); i++) {
			if (menu.entries.get(i).enabled) {
				index = i;
				break;
			}
		}
		
		// Example: with three entries and the second shown, a disabled third entry leaves index at
		// 1, which becomes 3 and returns to the clock.
		if (startIndex == index) {
			index = menu.entries.size();
		}
		
		// Marking slot 0 as set makes updateAnimation empty it, move to slot 1 and turn selectMode
		// back on.
		if (index >= menu.entries.size()) {
			activeSlot = 0;
			slotStates[0] = 2;
			slotStates[1] = 0;
			elapsed = pauseTime;
		} else {
			Reminder item = null;
			item = menu.entries.get(index);
			activeSlot = 0;
			slotStates[0] = 1;
			slotStates[1] = 0;
			slotItems[0] = item;
			elapsed = pauseTime;
		}
		dirty = true;
	}

	/**
	 * Width for text at size: glyph widths plus 0.6 for each gap between glyphs and for each
	 * space, all times size. Example: two glyphs of width 3 at size 2 give (3 + 3 + 0.6) × 2 =
	 * 13.2.
	 */
	float measureText (String text, float size) {
		font.setSpacing(size);
		float width = 0;
		int spaces = 0;
		int totalGlyphs = 0;
		for (int i = 0; i < text.length(); i++) {
			if (!text.substring(i, i + 1).equals(" ")) {
				width += font.charWidth(text.substring(i, i + 1), false);
				totalGlyphs++;
			} else {
				spaces++;
			}
		}
		int gapsBetweenChars = totalGlyphs - 1;
		width = gapsBetweenChars * 0.6f + spaces * 0.6f + width;
		width = width * size;
		return width;	
	}
	
	/**
	 * Draws text into tiles starting at index and returns the next free index. sourceCursor is
	 * shifted by position, and in fixed mode it is also advanced along x, so callers set it again
	 * before reusing it.
	 */
	public int drawText (int index, Vector3 sourceCursor, String text, float scale,
			boolean justifyRight, boolean[] changedPositions, int[] glyphPositions, 
			float[] glyphWidths, boolean animate, boolean dontUpdate) {
		sourceCursor.x += position.x;
		sourceCursor.y += position.y;
		// Proportional mode: the first loop measures as measureText does, and drawGlyph's return
		// value says how many tiles each glyph took; widths holds 50 glyphs, the limit sanitize
		// keeps.
		if (glyphPositions == null) {
			float width = 0;
			float[] widths = new float[50];
			int pos = 0;
			int spaces = 0;
			for (int i = 0; i < text.length(); i++) {
				if (!text.substring(i, i + 1).equals(" ")) {
					widths[pos] = font.charWidth(text.substring(i, i + 1), false);
					width += widths[pos];
					pos++;
				} else {
					spaces++;
				}
			}
			int gapsBetweenChars = pos - 1;
			width = width + (gapsBetweenChars * 0.6f + spaces * 0.6f);
			font.setSpacing(scale);
			float realX = sourceCursor.x;
			// Right-justified text ends at the cursor, so x starts one scaled text width to the
			// left.
			if (justifyRight) {
				realX -= width * scale;
			}
			pos = 0;
			for (int i = 0; i < text.length(); i++) {
				if (text.substring(i, i + 1).equals(" ")) {
					realX = 0.6f * scale + realX;
				} else {
					// x moves past the previous glyph's width plus a 0.6 gap, and a space adds
					// only 0.6. Example: "AB" with widths 3 and 4 at scale 1 from x 0 puts A at 0
					// and B at 3.6.
					if (pos > 0) {
						realX = (widths[pos - 1] + 0.6f) * scale + realX;
					}
					// drawGlyph is passed no character; each call is preceded by a charWidth call
					// on the same character.
					font.charWidth(text.substring(i, i + 1), animate);
					index += font.drawGlyph(realX, sourceCursor.y, sourceCursor.z, index, dontUpdate, 0, animate, justFlipped);
					pos++;
				}
			}
			return index;
		} else {
			// Fixed mode: each position owns a block of glyphPositions[i] tiles and advances
			// glyphWidths[i] × scale, so only positions flagged in changedPositions are redrawn
			// and the others keep their tiles.
			font.setSpacing(scale);
			for (int i = 0; i < text.length(); i++) {
				// A changed leading space is not drawn at all in an animated draw, so callers hide
				// that block themselves, as drawClock does for tiles 0–71.
				if (animate && i == 0 && changedPositions[i] && text.substring(i, i + 1).equals(" ")) {
					// a changed leading space is skipped
				} else {
					font.charWidth(text.substring(i, i + 1), animate);
					if (changedPositions[i]) {
						font.drawGlyph(sourceCursor.x, sourceCursor.y, sourceCursor.z, index, dontUpdate, glyphPositions[i], animate, justFlipped);
					}
				}
				// index and x advance for every position, drawn or not, keeping each character in
				// its own block.
				index += glyphPositions[i];
				sourceCursor.x += glyphWidths[i] * scale;
			}
			return index;
		}
	}

	// Keeps only supported characters, stopping after 50 non-space ones
	String sanitize (String source) {
		String output = "";
		// Blank or whitespace-only input yields an empty string.
		if (source.trim().equals("")) {
			return output;
		} else {
			int tilesUsed = 0;
			int spaceCount = 0;
			for (int i = 0; i < source.length(); i++) {
				String glyph = source.substring(i, i + 1);
				if ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00c7\u00fc\u00e9\u00e2\u00e4\u00e0\u00e5\u00e7\u00ea\u00eb\u00e8\u00ef\u00ee\u00ec\u00c4\u00c5\u00c9\u00e6\u00c6\u00f4\u00f6\u00f2\u00fb\u00f9\u00ff\u00d6\u00dc\u00e1\u00ed\u00f3\u00fa\u00f1\u00d1,/:-+!\u0151' "
						.indexOf(glyph) != -1) {
					output += glyph;
					if (glyph.equals(" ")) {
						spaceCount++;
					}
					tilesUsed++;
					// tilesUsed counts spaces too, so the difference is the number of non-space
					// glyphs kept, which drawText's 50-entry widths array must hold.
					if (tilesUsed - spaceCount == 50) {
						break;
					}
				}
			}
			return output;
		}
	}

	/**
	 * Puts the clock in state 2, the only state update acts on, and restarts the counters.
	 */
	public void reset () {
		state = 2;
		tick = 0;
		counter = 0;
		idleTime = 0;
		animating = false;
	}
	
	/**
	 * Blanks both caches and sets needsRedraw, so the next draw lays out every character again at
	 * the new scale.
	 */
	public void setScale (float itemScale) {
		baseScale = itemScale;
		scale = baseScale;
		timeText.replace(0, 11, "           ");
		dateText.replace(0, 50, "                                                  ");
		needsRedraw = true;
	}
	
	/**
	 * Redraws every field at the current scale, including the extra lines that textScale and the
	 * offset move.
	 */
	public void rebuild () {
		setScale(baseScale);
		dirty = true;
		lastSecond = 0;
	}
	
	public void setOffset (float x, float y) {
		offsetY = y;
		offsetX = x;
		dirty = true;
	}
	
	public void setPauseTime(int newPauseTime) {
		pauseTime = newPauseTime;
	}
	
	/**
	 * Marks dirty unless all three lines equal the current ones. Outside select mode it also
	 * zeroes lastSecond, because drawCountdown checks only the second, while drawClock also runs
	 * when dirty is set.
	 */
	public void setLines (String newLine1, String newLine2, String newLine3) {
		dirty = true;
		if (line1 != null && line1.equals(newLine1) && line2 != null && line2.equals(newLine2) && line3 != null && line3.equals(newLine3)) {
			dirty = false;
		}
		line1 = newLine1;
		line2 = newLine2;
		line3 = newLine3;
		
		if (dirty && !selectMode) {
			lastSecond = 0; // Force a refresh
		}
	}
	
	public void setIgnoreDst (boolean ignoreDst) {
		this.ignoreDst = ignoreDst;
	}
	
	/**
	 * Fills the active slot if it is empty, else the other slot, in state 1; returns false when
	 * both are taken. Example: with activeSlot 1 and slot 1 filled, the reminder goes to slot 0.
	 */
	public boolean addItem (Reminder reminder) {
		boolean success = true;
		if (slotStates[activeSlot] == 0) {
			slotStates[activeSlot] = 1;
			slotItems[activeSlot] = reminder;
		} else if (slotStates[(activeSlot + 1) % 2] == 0) {
			slotStates[(activeSlot + 1) % 2] = 1;
			slotItems[(activeSlot + 1) % 2] = reminder;
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * When enabled, moves the launch point back to position and asks updateAnimation to advance
	 * the menu on its next call.
	 */
	public void resetCursor() {
		if (enabled) {
			cursor.set(position.x, position.y, 0);
			needsMenu = true;
		}
	}
	
	/**
	 * Until reset() is called, state stays 0 and update does nothing.
	 */
	public void update (float deltaTime) {
		switch (state) {
		case 2:
			updateAnimation(deltaTime);
			break;
		}
	}
	
	/**
	 * Origin and position become 30 times the arguments, so (1, 2) gives (30, 60); updateAnimation
	 * copies origin into position every tick.
	 */
	public void setOrigin (float x, float y) {
		origin.x = 30*x;
		origin.y = 30*y;
		position.x = 30*x;
		position.y = 30*y;
		timeText.replace(0, 11, "           ");
		dateText.replace(0, 50, "                                                  ");
		needsRedraw = true;
	}

	/**
	 * Disabling while a countdown is shown marks slot 0 as set and elapsed as pauseTime, so the
	 * next update rotates back to the clock.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!this.enabled && !selectMode) {
			activeSlot = 0;
			slotStates[0] = 2;
			slotStates[1] = 0;
			elapsed = pauseTime;
		}
	}

	/**
	 * Runs when the epoch second changed or dirty is set, and draws hours and minutes, seconds, an
	 * AM/PM pair and the date in fixed tile ranges, with the extra lines after the date.
	 */
	public void drawClock() {
		textWidth = 360;
		Calendar now = Calendar.getInstance();
		int index = 0;
		StringBuffer clockBuffer = new StringBuffer(9);
		long nowMillis = now.getTimeInMillis()/1000;
		if (lastSecond != nowMillis || dirty) {
			// Layout: 0–1 hour, 2 colon, 3–4 minute, 5–6 second, 7–8 AM/PM or spaces. Example:
			// 9:05:07 PM in 12-hour mode gives " 9:0507PM".
			clockBuffer.insert(0, "           ");
			clockBuffer.replace(2, 3, ":");
			int currentValue = now.get(Calendar.SECOND);
			if (currentValue < 10) {
				clockBuffer.replace(5, 7, "0" + currentValue);
			} else {
				clockBuffer.replace(5, 7, "" + currentValue);
			}
			currentValue = now.get(Calendar.MINUTE);
			if (currentValue < 10) {
			clockBuffer.replace(3, 5, "0" + currentValue);
			} else {
				clockBuffer.replace(3, 5, "" + currentValue);
			}
			currentValue = now.get(Calendar.HOUR_OF_DAY);
			if (use12Hour) {
				currentValue = now.get(Calendar.HOUR);
				// Calendar.HOUR is 0 at noon and midnight, shown as 12.
				if (currentValue == 0) {
					currentValue = 12;
				}
			}
			if (currentValue < 10) {
				if (use12Hour) {
					clockBuffer.replace(0, 2, " " + currentValue);
				} else {
					clockBuffer.replace(0, 2, "0" + currentValue);
				}
			} else {
				clockBuffer.replace(0, 2, "" + currentValue);
			}
			if (use12Hour) {
				int am = now.get(Calendar.AM_PM);
				if (am == Calendar.AM) {
					clockBuffer.replace(7, 9, "AM");
				} else {
					clockBuffer.replace(7, 9, "PM");
				}
			} else {
				clockBuffer.replace(7, 9, "  ");
			}
			
			// Seconds use tiles 380–473 in two blocks of 47, each digit redrawn only if it differs
			// from timeText.
			boolean[] seconds = new boolean[2];
			int[] secondAdvances = {47, 47};
			float[] secondWidths = {1.8f, 1.8f};
			float timeCorrect = 0;
			if (use12Hour) {
				timeCorrect = 1;
			}
			
			Vector3 c = new Vector3((8 - timeCorrect) * scale, 0.3f * scale, 0);
			for (int i = 6; i > 4; i--) {
				if (clockBuffer.charAt(i) != timeText.charAt(i)) {
					seconds[i - 5] = true;
				}
			}
			drawText (380, c, clockBuffer.substring(5, 7), 0.5f * scale, false, seconds, 
							secondAdvances, secondWidths, false, !needsRedraw);
			
			// These arrays cover positions 7–8, the AM/PM pair, in blocks of 36 and 58 tiles
			// spanning 480–573.
			boolean[] minutes = new boolean[2];
			int[] minuteAdvances = {36, 58};
			float[] minuteWidths = {1.8f, 1.8f};
			c = new Vector3((8.3f - timeCorrect) * scale, 4.9f * scale, 0f);
			for (int i = 8; i > 6; i--) {
				if (clockBuffer.charAt(i) != timeText.charAt(i)) {
					minutes[i - 7] = true;
				}
			}
			boolean dontUpdateText = false;
			if (needsRedraw) {
				dontUpdateText = true;
			}
			// In 24-hour mode position 7 becomes blank where it held a letter, so tiles 480–579
			// are hidden instead of drawn.
			if (clockBuffer.substring(7, 8).equals(" ") && !timeText.substring(7, 8).equals(" ")) {
				for (int i = 480; i < 580; i++) {
					if (i < tiles.length) {
						tiles[i].hide ();						
					}
				}
			} else {
				drawText(480, c, clockBuffer.substring(7, 9), 
						0.4f * scale, false, minutes, minuteAdvances, minuteWidths, false, !dontUpdateText);
			}
			
			// Positions 0–4 take blocks of 72, 96, 10, 96 and 96 tiles, 370 in all, ending at 369,
			// below the seconds at 380.
			boolean[] hours = new boolean[5];
			int[] hourAdvances = {72, 96, 10, 96, 96};
			float[] hourWidths = {12.85f, 12.85f, 8, 12.85f, 12.85f};
			c.set((-10 - timeCorrect) * scale, 0f, 0f);
			for (int i = 0; i < 5; i++) {
				if (clockBuffer.charAt(i) != timeText.charAt(i)) {
					hours[i] = true;
				}
			}
			dontUpdateText = false;
			if (needsRedraw) {
				dontUpdateText = true;
			}
			// Animated drawText skips a leading hour digit that became a space, so its 72-tile
			// block is hidden here.
			if (hours[0]) {
				if (clockBuffer.subSequence(0, 1).equals(" ")) {
					for (int i = 0; i < 72; i++) tiles[i].hide ();						
				}
			}
			drawText(0, c, 
					clockBuffer.substring(0, 5), 0.3f * scale, false, hours, hourAdvances, hourWidths, 
					true, !dontUpdateText);
			
			// The cache is updated only after all three comparisons have used the old text.
			timeText.replace(0, 9, clockBuffer.toString());
			lastSecond = nowMillis;
			lastCalendar = now;
			
			// Date
			
			DateFormat format;
			// showDate picks the full or short locale format; the sanitize check below can turn it
			// off.
			if (showDate) {
				format = DateFormat.getDateInstance(DateFormat.FULL);
			} else {
				format = DateFormat.getDateInstance(DateFormat.SHORT);
			}
			SimpleDateFormat bestDateFormat = new SimpleDateFormat("HH:mmssa");
			String dateString = format.format(now.getTime());
			StringBuffer tempBuffer = new StringBuffer(50);
			tempBuffer.insert(0, "                                                  ");
			if (dateString.length() > 50) {
				dateString = dateString.substring(0, 50);
			}
			// The date is right-aligned in a 50-space buffer so that it compares directly with
			// dateText.
			tempBuffer.replace(50 - dateString.length(), 50, dateString);
			c.set((9.5f - timeCorrect) * scale, -1.5f * scale, 0f);

			if (!tempBuffer.toString().equals(dateText.toString())) {
				String sanitizedDisplayText = sanitize(dateString);
				// If sanitizing dropped more than five characters, later ticks use the short
				// format. Example: a 30-character date cleaned to 24 switches, since 24 < 25.
				if (sanitizedDisplayText.length() < dateString.length() - 5) {
					showDate = false;
				}
				// Right-justified at tile 580; labelEnd records where the extra lines start, and
				// dirty makes them redraw after it.
				index = drawText (580, c, sanitizedDisplayText, scale * 0.4f, true, null, null, null, false, false);
				labelEnd = index;
				dirty = true;
			} else {
				index = labelEnd;
			}

			if (dirty) {
				// Non-empty extra lines are right-justified at lineOffsetX, each lineHeight below
				// the last, and take tiles in order after the date; empty lines take none.
				float lineScale = 0.7f * textScale;
				float lineHeight = 1.11f * lineScale;
				float lineOffsetX = (0.7f - scale) * 1.3f + 1.2f * textScale + 0.11f * lineScale + offsetX;
				float lineOffsetY = -1.5f * scale - 1.0f * textScale - lineHeight + offsetY;
				if (!line1.equals("")) {
					c.set(lineOffsetX, lineOffsetY, 0);
					index = drawText(index, c, line1, 0.4f * lineScale, true, null, null, null, false, false);
				}
				if (!line2.equals("")) {
					c.set(lineOffsetX, lineOffsetY - lineHeight, 0);
					index = drawText(index, c, line2, 0.4f * lineScale, true, null, null, null, false, false);
				}
				if (!line3.equals("")) {
					c.set(lineOffsetX, lineOffsetY - (2 * lineHeight), 0);
					index = drawText(index, c, line3, 0.4f * lineScale, true, null, null, null, false, false);
				}
			}

			// Tiles between the new end and the old tileCount were used last time but not now, so
			// they are freed before tileCount takes the new end.
			if (!tempBuffer.toString().equals(dateText.toString()) || dirty) {
				if (tileCount > index) {
					for (int i = index; i < tileCount; i++) {
						if (i < tiles.length) {
							Ball ball = tiles[i];
							if (i < labelEnd) {
								ball.hide ();
							} else {
								ball.scatter (random.nextFloat(), 10);
								ball.release();
							}
						}
					}
				}
				tileCount = index;
				dirty = false;
			}
			needsRedraw = false;
			dateText.replace(0, 50, tempBuffer.toString());
		}
	}
	
	/**
	 * While flipping, this only counts down flipTimer. When the timer passes zero it scatters the
	 * tiles, blanks the caches and zeroes lastSecond and tileCount, so the next tick draws
	 * everything afresh.
	 */
	public void updateAnimation (float deltaTime) {
		if (flipping) {
			flipTimer -= deltaTime;
			if (flipTimer < 0) {
				flipping = false;
				for (int b = 0; b < tileCount; b++) {
					if (b < tiles.length) {
						Ball ball = tiles[b];
						ball.scatter (random.nextFloat(), 25);
						ball.release();
					}
				}
				timeText.replace(0, 11, "           ");
				dateText.replace(0, 50, "                                                  ");
				lastSecond = 0;
				tileCount = 0;
				justFlipped = true;
				return;
			}
		} else {
			boolean advance = false;
			// A pending menu request loads the next item with elapsed at pauseTime, and advance
			// makes the rotation below happen even without repeat.
			if (needsMenu) {
				advanceSelection();
				advance = true;
			}
			elapsed += deltaTime;
			if (elapsed > pauseTime) {
				// On the clock with both slots empty there is nothing to rotate; without repeat,
				// elapsed restarts and, if enabled, a menu request is queued.
				if (selectMode && slotStates[0] == 0 && slotStates[1] == 0) {
					if (!repeat) {
						elapsed = 0;
						if (enabled) {
							needsMenu = true;
						}
					}
				} else {
					if (slotItems[activeSlot] != null) {
						targetMonth = slotItems[activeSlot].month;
						targetDay = slotItems[activeSlot].day;
						countdownLabel = slotItems[activeSlot].label;
					}
					elapsed = 0;
					if (repeat || advance || selectMode) {
						// A slot already on screen is emptied and the other slot becomes active
						// with the clock back on; a filled slot not yet shown is then taken and
						// marked set, leaving select mode only when enabled.
						if (slotStates[activeSlot] == 2) {
							slotStates[activeSlot] = 0;
							activeSlot = (activeSlot + 1) % 2;
							selectMode = true;
						}
						if (slotStates[activeSlot] == 1) {
							if (enabled) {
								selectMode = false;
							}
							targetMonth = slotItems[activeSlot].month;
							targetDay = slotItems[activeSlot].day;
							countdownLabel = slotItems[activeSlot].label;
							slotStates[activeSlot] = 2;
						}
						dirty = true;
						// Tiles in use are thrown from the cursor and a 0.8 second flip starts,
						// after which the new display is drawn.
						for (int b = 0; b < tileCount; b++) {
							if (b < tiles.length) {
								Ball ball = tiles[b];
								ball.launchRandom (cursor.x, cursor.y, cursor.z);
							}
						}
						cursor.set(position.x, position.y, 0);
						flipping = true;
						flipTimer = 0.8f;
						justFlipped = true;
					}
				}
			}

			// Scale and position are reset from the base values each tick; in select mode with
			// useOffset the clock is drawn scaled by offsetScale and shifted by the offset deltas.
			scale = baseScale;
			position.x = origin.x;
			position.y = origin.y;
			if (!flipping) {
				if (selectMode) {
					if (useOffset) {
						scale = baseScale * offsetScale;
						position.x = origin.x + offsetDeltaX;
						position.y = origin.y + offsetDeltaY;
						drawClock();
					} else {
						drawCountdown();
					}
				} else {
					drawCountdown();
				}
				justFlipped = false;
			}
		}
	}

	/**
	 * Sets the point tiles are thrown from on the next rotation and requests a menu advance, only
	 * while enabled.
	 */
	public void setCursor (float x, float y) {
		if (enabled) {
			cursor.set(x, y, 0);
			needsMenu = true;
		}
	}
	
	public void setShowDate(boolean boolean1) {
		showDate = boolean1;
	}

	/**
	 * Shows days, hours, minutes and seconds to targetMonth/targetDay with the label, or a
	 * greeting on the day itself. Returns -1 if nothing ran this second or deadline is ahead, 0 on
	 * the target day or at zero difference, 1 at one millisecond, else 2.
	 */
	public int drawCountdown() {
		Calendar now = Calendar.getInstance();
		int index = 0;
		StringBuffer clockBuffer = new StringBuffer(9);
		long nowMillis = now.getTimeInMillis()/1000;
		// lastSecond is updated before the deadline check, so a second skipped by the deadline is
		// not retried.
		if (lastSecond != nowMillis) {
			lastSecond = nowMillis;
			if (deadline > now.getTimeInMillis()) {
				return -1;
			}
			Calendar target = Calendar.getInstance();
			long differenceMillis = 0;
		    // On the target day the buffer is blank; a day digit still cached at position 9 means
		    // the countdown was showing, so the tiles are thrown, the caches blanked and a flip
		    // started before the greeting is drawn.
		    if (now.get(Calendar.MONTH) == targetMonth && now.get(Calendar.DAY_OF_MONTH) == targetDay) {
		    		StringBuffer tempBuffer = new StringBuffer(50);
				tempBuffer.insert(0, "                                                  ");
		    		lastLabel = countdownLabel;
	    		clockBuffer.insert(0, "           ");
	    		if (timeText.charAt(9) != clockBuffer.charAt(9)) {
				timeText.replace(0, 11, clockBuffer.toString());
				dateText.replace(0, 50, tempBuffer.toString());

		    		cursor.set(position.x, position.y, 0);

				for (int b = 0; b < tileCount; b++) {
					if (b < tiles.length) {
						Ball ball = tiles[b];
						ball.launchRandom (cursor.x, cursor.y, cursor.z);
					}
				}
			    	flipping = true;
			    	flipTimer = 0.8f;
			    	justFlipped = true;
			    	return 0; // If the day has just changed we want to throw the ones up into the air
	    		}
			    	// January 1 caches a single dot and other days cache the label, so the next
			    	// second finds dateText equal and the greeting is drawn only once.
			    	if (targetMonth == Calendar.JANUARY && targetDay == 1) {
			    		tempBuffer.replace(0, 1, ".");
			    	} else {
				tempBuffer.replace(0, countdownLabel.length(), countdownLabel);
			    	}
				Vector3 c = new Vector3();
				c.set(8*scale,6*scale,0);
				if (!tempBuffer.toString().equals(dateText.toString())) {
					if (targetMonth == Calendar.JANUARY && targetDay == 1) {
						int spaceLocation = newYearText.indexOf(" ");
						String firstLine = newYearText.substring(0, spaceLocation);
						String secondLine = newYearText.substring(spaceLocation, newYearText.length());
						
						// Greetings shrink to 0.6 without fullSize and by a further 0.83 past 16
						// characters. Example: "Happy New Year!" has 15, so without fullSize the
						// font size is 1.6 × 0.6 × scale = 0.96 × scale.
						float sizeAdjust = 1.0f;
						if (!fullSize) {
							sizeAdjust = 0.6f;
						}
						if (newYearText.length() > 16) {
							sizeAdjust = sizeAdjust * 0.83f;
						}
						
						// Each line is centered by starting half its measured width to the left of
						// a fixed x.
						float width = measureText(firstLine, 1.6f * sizeAdjust * scale)/2;
						c.set(-0.3f * scale * sizeAdjust - width, 3.3f * scale, 0f);
						index = drawText(0, c, firstLine, scale * (1.6f * sizeAdjust), false, null, null, null, false, false);

						width = measureText(secondLine, 1.6f * sizeAdjust * scale)/2;
						c.set(-0.4f * scale * sizeAdjust - width, (3.3f - 5 * sizeAdjust) * scale, 0f);
						index = drawText(index, c, secondLine, 1.6f * sizeAdjust * scale, false, null, null, null, false, false);
						textWidth = index;
					} else if (targetMonth == Calendar.DECEMBER && targetDay == 25) {
						int spaceLocation = christmasText.indexOf(" ");
						String firstLine = christmasText.substring(0, spaceLocation);
						String secondLine = christmasText.substring(spaceLocation, christmasText.length());
						
						float sizeAdjust = 1.0f;
						if (!fullSize) {
							sizeAdjust = 0.6f;
						}
						if (christmasText.length() > 16) {
							sizeAdjust = sizeAdjust * 0.83f;
						}
						
						float width = measureText(firstLine, 1.6f * sizeAdjust * scale)/2;
						c.set(-0.3f * scale * sizeAdjust - width, 3.3f * scale, 0f);
						index = drawText(0, c, firstLine, scale * (1.6f * sizeAdjust), false, null, null, null, false, false);

						width = measureText(secondLine, 1.6f * sizeAdjust * scale)/2;
						c.set(-0.4f * scale * sizeAdjust - width, (3.3f - 5 * sizeAdjust) * scale, 0f);
						index = drawText(index, c, secondLine, 1.6f * sizeAdjust * scale, false, null, null, null, false, false);
						textWidth = index;
					} else {
						// Other target days show the label from tile 264 and "day" from tile 0 at
						// twice scale; tileCount takes the label's end index.
						index = drawText(264, c, countdownLabel, scale * 0.5f, true, null, null, null, false, false);
						c.set(-4*scale,0*scale,0);
						drawText(0, c, "day", scale * 2f, false, null, null, null, false, false);
					}

					tileCount = index;
					dateText.replace(0, 50, tempBuffer.toString());
				}
				needsRedraw = false;
				return 0;
			}

		    StringBuffer tempBuffer = new StringBuffer(50);
			tempBuffer.insert(0, "                                                  ");
			// Coming from a blank display with no pending redraw, every tile in use is scattered
			// before the countdown is laid out.
			if (!needsRedraw && timeText.substring(9, 10).equals(" ")) {
				for (int b = 0; b < tileCount; b++) {
					if (b < tiles.length) {
						Ball ball = tiles[b];
						ball.scatter (random.nextFloat(), 10);
						ball.release();
					}
				}
			}
		    textWidth = 264;
		    target.setTimeZone(now.getTimeZone());
		    // Target is midnight of targetMonth/targetDay this year in the current time zone,
		    // moved to next year if already past.
		    target.set(now.get(Calendar.YEAR), targetMonth, targetDay, 0, 0, 0);
		    differenceMillis = target.getTimeInMillis() - now.getTimeInMillis();
		    if (differenceMillis < 0) {
		    	target.set(now.get(Calendar.YEAR) + 1, targetMonth, targetDay, 0, 0, 0);
		    	differenceMillis = target.getTimeInMillis() - now.getTimeInMillis();
		    }
		    // Unless ignoreDst is set, the daylight offset is subtracted when now is in daylight
		    // time and added when the target is. Example: with 3600000 savings, now in summer and
		    // target in winter shortens the difference by one hour.
		    if (!ignoreDst) {
			    if (TimeZone.getDefault().inDaylightTime(now.getTime())) {
			    	differenceMillis = differenceMillis - TimeZone.getDefault().getDSTSavings();
			    }
			    if (TimeZone.getDefault().inDaylightTime(target.getTime())) {
			    	differenceMillis = differenceMillis + TimeZone.getDefault().getDSTSavings();
			    }
		    }
		    // Whole days are the difference divided by 86400000, and the remainder is read as a
		    // GMT time of day. Example: 90061000 ms gives 1 day and 01:01:01.
		    int days = (int) Math.floor(differenceMillis / 86400000L);
		    if (inclusiveDays) {
		    	days += 1;
		    }
		    now.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			now.setTimeInMillis(differenceMillis);
			
			// Layout: 0–1 hours, 2 colon, 3–4 minutes, 5 colon, 6–7 seconds, 8–10 the zero-padded
			// day count; inclusive mode blanks 0–7.
			clockBuffer.insert(0, "           ");
			clockBuffer.replace(2, 3, ":");
			clockBuffer.replace(5, 6, ":");
			int currentValue = now.get(Calendar.SECOND);
			if (currentValue < 10) {
				clockBuffer.replace(6, 8, "0" + currentValue);
			} else {
				clockBuffer.replace(6, 8, "" + currentValue);
			}
			currentValue = now.get(Calendar.MINUTE);
			if (currentValue < 10) {
				clockBuffer.replace(3, 5, "0" + currentValue);
			} else {
				clockBuffer.replace(3, 5, "" + currentValue);
			}
			currentValue = now.get(Calendar.HOUR_OF_DAY);
			if (currentValue < 10) {
				clockBuffer.replace(0, 2, "0" + currentValue);
			} else {
				clockBuffer.replace(0, 2, "" + currentValue);
			}
			if (inclusiveDays) {
				clockBuffer.replace(0, 8, "        ");
			}

			// The time takes tiles 264–565 in blocks summing to 302, right after the day digits,
			// which use 72 + 96 + 96 = 264 tiles from 0.
			boolean[] seconds = new boolean[8];
			int[] secondAdvances = {47, 47, 10, 47, 47, 10, 47, 47};
			float[] secondWidths = {1.8f, 1.8f, 1.0f, 1.8f, 1.8f, 1.0f, 1.8f, 1.8f};
			Vector3 c = new Vector3((1 * scale) - (1 * scale), -1.9f * scale, 0);
			for (int i=0; i < 8; i++) {
				if (clockBuffer.charAt(i) != timeText.charAt(i)) {
					seconds[i] = true;
				}
			}
			boolean dontUpdateText = false;
			if (needsRedraw) {
				dontUpdateText = true;
				dirty = true;
			}
			// In inclusive mode the time is not drawn; tiles 264–579 are scattered when the cache
			// still shows a time digit or the day digit was blank.
			if (inclusiveDays && (!timeText.substring(0, 1).equals(" ") || timeText.substring(9, 10).equals(" "))) {
				for (int i=264; i < 580; i++) {
					if (i < tiles.length) {
						Ball ball = tiles[i];
						ball.scatter (random.nextFloat(), 10);
						ball.release();
					}
				}
			} else {
				drawText(264, c, clockBuffer.substring(0, 8), 0.5f * scale, false, seconds,
						secondAdvances, secondWidths, false, !dontUpdateText);
			}

			// Days are padded to three digits, so 7 becomes 007.
			if (days < 10) {
				clockBuffer.replace(8,11,"00" + days);
			} else if (days < 100) {
				clockBuffer.replace(8,11,"0" + days);
			} else {
				clockBuffer.replace(8,11,"" + days);
			}

			boolean[] daysArray = new boolean[3];
			int[] daysAdvances = {72, 96, 96};
			float[] daysWidths = {12.85f, 12.85f, 12.85f};
			c.set((-7) * scale, 0f, 0f);
			for (int i=8; i < 11; i++) {
				if (clockBuffer.charAt(i) != timeText.charAt(i)) {
					daysArray[i - 8] = true;
				}
			}
			dontUpdateText = false;
			if (needsRedraw) {
				dontUpdateText = true;
			}
			drawText(0, c, 
					clockBuffer.substring(8, 11), 0.3f * scale, false, daysArray, daysAdvances, daysWidths, 
					true, !dontUpdateText);
			
			// A blank day digit in the old cache forces the label to be redrawn even if it is
			// unchanged.
			boolean wasBlankBefore = false;
			if (timeText.substring(9, 10).equals(" ")) {
				wasBlankBefore = true;
			}

			timeText.replace(0, 11, clockBuffer.toString());

			tempBuffer.replace(0, countdownLabel.length(), countdownLabel);
			c.set(8 * scale, 7 * scale, 0);
			
			if (!tempBuffer.toString().equals(dateText.toString()) || wasBlankBefore) {
				// The label starts at tile 580 with "days" below it, and labelEnd marks where the
				// extra lines begin.
				index = drawText(580, c, countdownLabel, scale * 0.45f, true, null, null, null, false, false);
				
				c.set(8 * scale, 0 * scale, 0);
				index = drawText(index, c, "days", scale * 0.4f, true, null, null, null, false, false);
				dirty = true;
				labelEnd = index;
			} else {
				index = labelEnd;
			}

			if (dirty) {
				float lineScale = 0.7f * textScale;
				float lineHeight = 1.11f * lineScale;
				float lineOffsetX = (0.7f - scale) * 1.3f + 1.2f * textScale + 0.11f * lineScale + offsetX;
				float lineOffsetY = -1.5f * scale - 1.0f * textScale - lineHeight + offsetY;
				if (!line1.equals("")) {
					c.set(lineOffsetX, lineOffsetY, 0);
					index = drawText(index, c, line1, 0.4f * lineScale, true, null, null, null, false, false);
				}
				if (!line2.equals("")) {
					c.set(lineOffsetX, lineOffsetY - lineHeight, 0);
					index = drawText(index, c, line2, 0.4f * lineScale, true, null, null, null, false, false);
				}
				if (!line3.equals("")) {
					c.set(lineOffsetX, lineOffsetY - (2 * lineHeight), 0);
					index = drawText(index, c, line3, 0.4f * lineScale, true, null, null, null, false, false);
				}
			}

			// Tiles from the new end up to the old tileCount are scattered and released, then
			// tileCount and the date cache are brought up to date.
			if (!tempBuffer.toString().equals(dateText.toString()) || dirty) {
				if (tileCount > index) {
					for (int i = index; i < tileCount; i++) {
						if (i < tiles.length) {
							Ball ball = tiles[i];
							if (i >= labelEnd) {
								ball.scatter (random.nextFloat(), 10);
								ball.release ();
							}
						}
					}
				}
				dirty = false;
				tileCount = index;
				dateText.replace(0, 50, tempBuffer.toString()); 
			}
			needsRedraw = false;
			if (differenceMillis == 0) {
				return 0;
			} else if (differenceMillis == 1) {
				return 1;
			} else {
				return 2;
			}
		}
		return -1;
	}

	/**
	 * The first call only records the mode; later calls throw the tiles from position and start a
	 * 0.8 second flip, so the clock is redrawn in the new layout.
	 */
	public void setUse24Hour(boolean hour24) {
		use12Hour = !hour24;
		if (started) {
			cursor.set(position.x, position.y, 0);
			flipping = true;
			for (int b = 0; b < tileCount; b++) {
				if (b < tiles.length) {
					Ball ball = tiles[b];
					ball.launchRandom (cursor.x, cursor.y, cursor.z);
				}
			}
			flipTimer = 0.8f;
		}
		started = true;
	}

	
}
