/*
 * Plain JUnit tests of CountdownClock, DotMatrixFont, ReminderScheduler and BasicBall, built on a
 * pool of 2000 seeded balls. shows() is the shared checker, also used by SceneTest. It walks a
 * text glyph by glyph over consecutive tile ranges and compares the resting balls with the font's
 * dot pattern, allowing any scale and offset. The other tests drive drawCountdown directly and
 * read timeText, tileCount and labelEnd.
 */
package com.norlano.bounce.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlano.a.math.Vector3;
import com.norlano.base.engine.render.Animation;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class CountdownClockTest {
	/**
	 * The scene's pool: 2000 balls, 1 to 1349 locked clock tiles, the others free to fly.
	 */
	static Ball[] pool() {
		// One seeded Random serves all the balls, so every run builds the same pool.
		Random random = new Random(1);
		Ball[] balls = new Ball[2000];
		for (int i = 0; i < balls.length; i++)
			balls[i] = new BasicBall(new Animation(0.3f), 1.0f, i == 0 || i >= 1350, random);
		return balls;
	}

	/**
	 * Whether the balls from index on that rest visible in the text spell text from left to right:
	 * glyph i takes budgets[i] tiles (with no budgets, one per dot and none for a space), and its
	 * balls stand on the glyph's dots (2 by 2 when big), up to scale and place.
	 */
	public static boolean shows(Ball[] tiles, int index, String text, int[] budgets, boolean big) {
		float left = -Float.MAX_VALUE;
		for (int i = 0; i < text.length(); i++) {
			int g = DotMatrixFont.glyphChars.indexOf(text.charAt(i));
			// glyphTable entries are flat x, y dot pairs; a space has none and wants no balls.
			byte[] dots = text.charAt(i) == ' ' ? new byte[0] : DotMatrixFont.glyphTable[g];
			int per = big ? 4 : 1;
			Set<Long> want = new HashSet<>();
			// The minima are subtracted below, so the wanted pattern starts at column and row 0
			// wherever the glyph sits in its cell.
			int minX = 99, minY = 99, spanX = 0;
			for (int d = 0; d < dots.length; d += 2) {
				minX = Math.min(minX, big ? dots[d] * 2 : dots[d]);
				minY = Math.min(minY, big ? dots[d + 1] * 2 : dots[d + 1]);
			}
			for (int d = 0; d < dots.length; d += 2)
				for (int s = 0; s < per; s++) {
					// Big dot (1, 2) becomes cells (2, 4), (3, 4), (2, 5) and (3, 5). Each cell is
					// keyed x * 1000 + y, so (3, 5) is 3005.
					int x = (big ? dots[d] * 2 + s % 2 : dots[d]) - minX;
					want.add(x * 1000L + (big ? dots[d + 1] * 2 + s / 2 : dots[d + 1]) - minY);
					spanX = Math.max(spanX, x);
				}
			// With budgets, the glyph owns that many tiles, visible or not. Without them it owns
			// one tile per wanted ball, so a five-dot small glyph owns 5.
			int end = index + (budgets != null ? budgets[i] : dots.length / 2 * per);
			float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE;
			int shown = 0;
			for (int t = index; t < end; t++) {
				Ball b = tiles[t];
				// Counts only balls resting visible with positive alpha and size, and records the
				// glyph's left, top and right edges.
				if (b.visible && b.state == 2 && b.alpha > 0 && b.size > 0) {
					x0 = Math.min(x0, b.position.x);
					y0 = Math.min(y0, b.position.y);
					x1 = Math.max(x1, b.position.x);
					shown++;
				}
			}
			// One resting ball per wanted cell, no more and no fewer.
			if (shown != want.size())
				return false;
			if (shown > 0) {
				// Each glyph must start right of the previous glyph's rightmost ball, so the text
				// reads left to right; left starts at -Float.MAX_VALUE, so the first glyph always
				// passes.
				if (x0 <= left)
					return false;
				left = x1;
				// The ball spacing is the glyph's width in positions over its width in cells. Each
				// ball divided by it must land within 0.01 of a whole cell.
				float pitch = (x1 - x0) / spanX;
				Set<Long> got = new HashSet<>();
				for (int t = index; t < end; t++) {
					Ball b = tiles[t];
					if (b.visible && b.state == 2 && b.alpha > 0 && b.size > 0) {
						float cx = (b.position.x - x0) / pitch, cy = (b.position.y - y0) / pitch;
						if (Math.abs(cx - Math.round(cx)) > 0.01f || Math.abs(cy - Math.round(cy)) > 0.01f)
							return false;
						got.add(Math.round(cx) * 1000L + Math.round(cy));
					}
				}
				// The same cells as the font pattern, so the shape must agree and not just the
				// count.
				if (!got.equals(want))
					return false;
			}
			// The next glyph's tiles begin right after this glyph's range.
			index = end;
		}
		return true;
	}

	@Test
	public void glyphsFitTheirSlotsAndTileBudgets() {
		CountdownClock clock = new CountdownClock(0, 0, 0, pool(), 366, new Random(1));
		DotMatrixFont font = clock.font;
		// Every character the clock lets through has dots; any other has a width and none.
		for (char c = '!'; c < 0x180; c++) {
			String s = String.valueOf(c);
			if (clock.sanitize(s).equals(s)) {
				font.charWidth(s, false);
				assertTrue(s, font.drawGlyph(0, 0, 0, 0, false, 0, false, false) > 0);
			}
		}
		// Characters the font lacks get a width but no tiles.
		for (String s : new String[] { ".", "?", "\u20ac", "\u2603" }) {
			assertTrue(s, font.charWidth(s, false) > 0);
			assertEquals(s, 0, font.drawGlyph(0, 0, 0, 0, false, 0, false, false));
		}
		// The slots drawClock and drawCountdown lay glyphs into: characters, big, width, tiles.
		Object[][] slots = { { "0123", true, 12.85f, 72 }, { "0123456789", true, 12.85f, 96 },
				{ ":", true, 8f, 10 }, { "0123456789", false, 1.8f, 47 }, { ":", false, 1.0f, 10 },
				{ "AP", false, 1.8f, 36 }, { "M", false, 1.8f, 58 } };
		// Each row holds characters, the big flag, the widest allowed width and the most tiles
		// allowed. The 72, 96 and 10 limits are SceneTest's HH_MM budgets, and 36 and 58 are its
		// AM/PM slots.
		for (Object[] slot : slots) {
			for (char c : ((String) slot[0]).toCharArray()) {
				boolean big = (Boolean) slot[1];
				String s = c + (big ? " big" : "");
				assertTrue(s, font.charWidth(String.valueOf(c), big) <= (Float) slot[2]);
				int tiles = font.drawGlyph(0, 0, 0, 0, false, 0, big, false);
				assertTrue(s, tiles > 0 && tiles <= (Integer) slot[3]);
			}
		}
	}

	@Test
	public void longAndUnknownLabelsStayInsideThePool() {
		Ball[] tiles = pool();
		CountdownClock clock = new CountdownClock(0, 0, 0, tiles, 366, new Random(1));
		Calendar target = Calendar.getInstance();
		target.add(Calendar.DAY_OF_MONTH, 10);
		clock.targetMonth = target.get(Calendar.MONTH);
		clock.targetDay = target.get(Calendar.DAY_OF_MONTH);
		// The longest label the settings pass on, 50 glyphs, and three long lines under it run
		// past the pool's end: the text stops there.
		clock.countdownLabel = "B".repeat(50);
		clock.setLines("Wednesday Wednesday", "Wednesday Wednesday", "Wednesday Wednesday");
		clock.drawCountdown();
		// tileCount stops at the pool size, 2000, instead of running past the array.
		assertEquals(tiles.length, clock.tileCount);
		// The last ball is in use, so the text did fill the pool to its end.
		assertTrue(tiles[tiles.length - 1].visible);
		// Characters the font lacks take room and no tiles.
		int[] ends = new int[2];
		String[] labels = { "", "\u20ac\u2603 ?." };
		for (int i = 0; i < 2; i++) {
			clock.countdownLabel = labels[i];
			clock.lastSecond = 0;
			clock.drawCountdown();
			ends[i] = clock.labelEnd;
		}
		// Equal ends, because the five characters the font lacks add no tiles, so labelEnd lands
		// where the empty label's does.
		assertEquals(ends[0], ends[1]);
	}

	@Test
	public void countdownToADatePassedThisYearCountsToNextYear() {
		CountdownClock clock = new CountdownClock(0, 0, 0, pool(), 366, new Random(1));
		LocalDate today = LocalDate.now();
		// Yesterday's date (never a 29 February, which next year lacks) comes next year.
		LocalDate passed = today.minusDays(today.getMonthValue() == 3 && today.getDayOfMonth() == 1 ? 2 : 1);
		clock.targetMonth = passed.getMonthValue() - 1;
		clock.targetDay = passed.getDayOfMonth();
		clock.drawCountdown();
		// Whole days between today and the date next year, less one because today's remainder
		// shows as time; a span of 364 shows 363.
		long days = ChronoUnit.DAYS.between(today, passed.plusYears(1)) - 1;
		// timeText holds hh:mm:ss in characters 0 to 7 and the three-digit day count in 8 to 10.
		String shown = clock.timeText.toString();
		assertEquals(String.format(Locale.ROOT, "%03d", days), shown.substring(8, 11));
		// The time is what is left of today.
		int left = Integer.parseInt(shown.substring(0, 2)) * 3600 + Integer.parseInt(shown.substring(3, 5)) * 60
				+ Integer.parseInt(shown.substring(6, 8));
		// Within 2 s of the seconds left until midnight.
		assertEquals(86400 - LocalTime.now().toSecondOfDay(), left, 2);
		// Without the time, the target day itself counts.
		clock.inclusiveDays = true;
		clock.lastSecond = 0;
		clock.drawCountdown();
		// Inclusive mode blanks the eight time characters and adds the target day, so 363 becomes
		// 364.
		assertEquals(String.format(Locale.ROOT, "        %03d", days + 1), clock.timeText.toString());
	}

	@Test
	public void aCountdownTwoDaysAheadWaitsForItsNextTurn() {
		CountdownClock clock = new CountdownClock(0, 0, 0, pool(), 366, new Random(1));
		ReminderScheduler menu = new ReminderScheduler(5, clock);
		// Three days from today's midnight leaves two whole days.
		LocalDate date = LocalDate.now().plusDays(3);
		// setEntry takes a zero-based month.
		menu.setEntry(0, date.getDayOfMonth(), date.getMonthValue() - 1, "Soon", true);
		menu.notifyDue();
		// nextDue counts minutes since the epoch, so a value later than now means the entry is not
		// due yet.
		assertTrue(menu.entries.get(0).nextDue > System.currentTimeMillis() / 60000);
	}

	@Test
	public void aBallInPlayReturnsAndRests() {
		Ball ball = new BasicBall(new Animation(0.3f), 1.0f, true, new Random(1));
		// Pulled away, the ball reaches state 2 within 30 frames of 0.02 s.
		ball.pullTo(new Vector3(1, 2, 3));
		for (int i = 0; i < 30; i++)
			ball.update(0.02f, 0);
		assertEquals(2, ball.state);
		ball.beginReturn();
		// The 1000-frame cap ends the loop even if state 8 persists; the ball must finish in state
		// 0.
		for (int i = 0; i < 1000 && ball.state == 8; i++)
			ball.update(0.02f, 0);
		assertEquals(0, ball.state);
	}
}
