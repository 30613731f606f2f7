/*
 * Builds its glyph tables once, in a static block: the plain glyphs come from GLYPHS, and each
 * accented glyph copies its base letter's dots and adds a mark taken from MARKS. Drawing takes two
 * calls in order. charWidth stores the chosen glyph in the glyph field and returns its width, then
 * drawGlyph reads that field and gives each dot a tile from the caller's Ball array, starting at a
 * given index. place chooses whether a tile is pulled to its new spot or set a fresh target and
 * dropped. It always leaves the tile visible, so drawGlyph can hide the leftover tiles of a range
 * and skip any that are already hidden.
 */
package com.norlano.bounce.ball;

import com.norlano.a.math.Vector3;

import java.util.Random;

/**
 * A dot-matrix font drawn with the shared Ball pool: each dot of a glyph is one ball. Glyphs sit
 * on a 5 by 7 grid with row 0 on the baseline; descenders go below it and accents above. Big
 * glyphs (the large clock and day digits) turn every dot into 2 by 2.
 *
 * charWidth selects the glyph that the next drawGlyph places.
 */
public class DotMatrixFont {
	// Dot pitch in font units: a 5 column glyph is 1.2 wide, and 11 wide when big.
	static final float PITCH = 0.24f;
	/**
	 * Big glyphs split each dot into 2 by 2 cells of this pitch, so a big glyph is twice as many
	 * columns wide as a normal one.
	 */
	static final float BIG_PITCH = 1.1f;
	/**
	 * Column count charWidth gives to a character that has no glyph, so it still takes up width.
	 */
	static final int UNKNOWN_COLUMNS = 5;

	/**
	 * Each glyph's rows from the top, '/' between rows. Seven rows end on the baseline; nine rows
	 * have two more below it.
	 */
	static final String[] GLYPHS = {
		"0.###./#...#/#...#/#...#/#...#/#...#/.###.",
		"1.#./##./.#./.#./.#./.#./###",
		"2.###./#...#/....#/...#./..#../.#.../#####",
		"3####./....#/....#/.###./....#/....#/####.",
		"4...#./..##./.#.#./#..#./#####/...#./...#.",
		"5#####/#..../####./....#/....#/#...#/.###.",
		"6..##./.#.../#..../####./#...#/#...#/.###.",
		"7#####/....#/...#./..#../.#.../.#.../.#...",
		"8.###./#...#/#...#/.###./#...#/#...#/.###.",
		"9.###./#...#/#...#/.####/....#/...#./.##..",
		"A.###./#...#/#...#/#####/#...#/#...#/#...#",
		"B####./#...#/#...#/####./#...#/#...#/####.",
		"C.###./#...#/#..../#..../#..../#...#/.###.",
		"D####./#...#/#...#/#...#/#...#/#...#/####.",
		"E#####/#..../#..../####./#..../#..../#####",
		"F#####/#..../#..../####./#..../#..../#....",
		"G.###./#...#/#..../#.###/#...#/#...#/.####",
		"H#...#/#...#/#...#/#####/#...#/#...#/#...#",
		"I###/.#./.#./.#./.#./.#./###",
		"J..###/...#./...#./...#./...#./#..#./.##..",
		"K#...#/#..#./#.#../##.../#.#../#..#./#...#",
		"L#..../#..../#..../#..../#..../#..../#####",
		"M#...#/##.##/#.#.#/#.#.#/#...#/#...#/#...#",
		"N#...#/#...#/##..#/#.#.#/#..##/#...#/#...#",
		"O.###./#...#/#...#/#...#/#...#/#...#/.###.",
		"P####./#...#/#...#/####./#..../#..../#....",
		"Q.###./#...#/#...#/#...#/#.#.#/#..#./.##.#",
		"R####./#...#/#...#/####./#.#../#..#./#...#",
		"S.####/#..../#..../.###./....#/....#/####.",
		"T#####/..#../..#../..#../..#../..#../..#..",
		"U#...#/#...#/#...#/#...#/#...#/#...#/.###.",
		"V#...#/#...#/#...#/#...#/#...#/.#.#./..#..",
		"W#...#/#...#/#...#/#.#.#/#.#.#/#.#.#/.#.#.",
		"X#...#/#...#/.#.#./..#../.#.#./#...#/#...#",
		"Y#...#/#...#/.#.#./..#../..#../..#../..#..",
		"Z#####/....#/...#./..#../.#.../#..../#####",
		"a...../...../.###./....#/.####/#...#/.####",
		"b#..../#..../#.##./##..#/#...#/#...#/####.",
		"c...../...../.###./#..../#..../#...#/.###.",
		"d....#/....#/.##.#/#..##/#...#/#...#/.####",
		"e...../...../.###./#...#/#####/#..../.###.",
		"f..##./.#..#/.#.../###../.#.../.#.../.#...",
		"g...../...../.####/#...#/#...#/.####/....#/#...#/.###.",
		"h#..../#..../#.##./##..#/#...#/#...#/#...#",
		"i.#./.../##./.#./.#./.#./###",
		"j...#/..../..##/...#/...#/...#/...#/#..#/.##.",
		"k#.../#.../#..#/#.#./##../#.#./#..#",
		"l##./.#./.#./.#./.#./.#./###",
		"m...../...../##.#./#.#.#/#.#.#/#.#.#/#.#.#",
		"n...../...../#.##./##..#/#...#/#...#/#...#",
		"o...../...../.###./#...#/#...#/#...#/.###.",
		"p...../...../####./#...#/#...#/####./#..../#..../#....",
		"q...../...../.####/#...#/#...#/.####/....#/....#/....#",
		"r...../...../#.##./##..#/#..../#..../#....",
		"s...../...../.####/#..../.###./....#/####.",
		"t.#.../.#.../###../.#.../.#.../.#..#/..##.",
		"u...../...../#...#/#...#/#...#/#..##/.##.#",
		"v...../...../#...#/#...#/#...#/.#.#./..#..",
		"w...../...../#...#/#...#/#.#.#/#.#.#/.#.#.",
		"x...../...../#...#/.#.#./..#../.#.#./#...#",
		"y...../...../#...#/#...#/#...#/.####/....#/#...#/.###.",
		"z...../...../#####/...#./..#../.#.../#####",
		"\u0131.../.../##./.#./.#./.#./###",
		"\u00e6...../...../##.#./..#.#/.####/#.#../.##.#",
		"\u00c6.####/#.#../#.#../#####/#.#../#.#../#.###",
		",../../../../../.#/.#/#./..",
		"/....#/....#/...#./..#../.#.../#..../#....",
		":.../.#./.../.../.#./.../...",
		"-.../.../.../###/.../.../...",
		"+...../..#../..#../#####/..#../..#../.....",
		"!#/#/#/#/#/./#",
		"'#/#/./././././.",
	};

	/**
	 * Accented letters: the letter, its base and its mark. Marks sit a row clear above a lowercase
	 * letter's body or an uppercase letter; the cedilla hangs below.
	 */
	static final String ACCENTED = "\u00c7C,\u00e7c,\u00fcu:\u00e9e'\u00e2a^\u00e4a:\u00e0a`\u00e5ao"
			+ "\u00eae^\u00ebe:\u00e8e`\u00ef\u0131:\u00ee\u0131^\u00ec\u0131`\u00c4A:\u00c5Ao\u00c9E'"
			+ "\u00f4o^\u00f6o:\u00f2o`\u00fbu^\u00f9u`\u00ffy:\u00d6O:\u00dcU:\u00e1a'\u00ed\u0131'"
			+ "\u00f3o'\u00fau'\u00f1n~\u00d1N~\u0151o\"";
	/**
	 * Each mark is its character followed by two rows of five columns, with '|' between the marks.
	 */
	static final String MARKS = ":...../.#.#.|'...#./..#..|^..#../.#.#.|`.#.../..#..|o.###./.#.#."
			+ "|~.##.#/#.##.|\"..#.#/.#.#.|,..#../.##..";

	/**
	 * The characters of glyphTable, in its order.
	 */
	static final String glyphChars;
	/**
	 * One row per glyph: its dots as column, row pairs, row 0 on the baseline.
	 */
	static final byte[][] glyphTable;
	/**
	 * Column width of each glyph, at the same index as glyphTable; an accented glyph takes its
	 * base letter's width.
	 */
	static final byte[] glyphColumns;

	static {
		// Indexes in glyphChars, glyphTable and glyphColumns match, so a character's position in
		// glyphChars finds its dots and width.
		int count = GLYPHS.length + ACCENTED.length() / 3;
		StringBuilder chars = new StringBuilder();
		glyphTable = new byte[count][];
		glyphColumns = new byte[count];
		int g = 0;
		for (; g < GLYPHS.length; g++) {
			chars.append(GLYPHS[g].charAt(0));
			// The first character is the glyph's own, so a glyph for '/' still splits correctly,
			// since only the rest of the string is split.
			String[] rows = GLYPHS[g].substring(1).split("/");
			glyphColumns[g] = (byte) rows[0].length();
			// Top row 6 puts the seventh row on row 0; the two extra rows of a nine-row glyph land
			// on rows -1 and -2.
			glyphTable[g] = dots(rows, 6, 0, new byte[0]);
		}
		for (int i = 0; i < ACCENTED.length(); i += 3, g++) {
			char c = ACCENTED.charAt(i);
			// The base is looked up among the characters added so far, so it has to appear in
			// GLYPHS or earlier in ACCENTED, and its first occurrence is used.
			int base = chars.indexOf(ACCENTED.substring(i + 1, i + 2));
			char mark = ACCENTED.charAt(i + 2);
			String[] markRows = null;
			// Every mark used in ACCENTED must exist in MARKS; with no break, a later entry for
			// the same mark would win.
			for (String m : MARKS.split("\\|"))
				if (m.charAt(0) == mark)
					markRows = m.substring(1).split("/");
			int columns = glyphColumns[base];
			// Marks are five columns wide and are centred on narrower letters.
			int shift = (columns - 5) / 2;
			int top;
			if (mark == ',')
				top = -1;
			else if (Character.isUpperCase(c))
				top = 9;
			else
				top = 7;
			chars.append(c);
			glyphColumns[g] = (byte) columns;
			// Starting from the base glyph's dots means the accented glyph contains the whole
			// letter plus its mark.
			glyphTable[g] = dots(markRows, top, shift, glyphTable[base]);
		}
		glyphChars = chars.toString();
	}

	/**
	 * Appends the '#' cells of rows, whose first row is at row top, to the dots of start.
	 */
	static byte[] dots(String[] rows, int top, int shift, byte[] start) {
		// Room for every cell of every row, assuming no row is wider than five columns; the result
		// is trimmed to the dots actually found.
		byte[] out = new byte[start.length + 2 * 5 * rows.length];
		System.arraycopy(start, 0, out, 0, start.length);
		int n = start.length;
		for (int r = 0; r < rows.length; r++) {
			for (int col = 0; col < rows[r].length(); col++) {
				if (rows[r].charAt(col) == '#') {
					// Each dot is stored as a column and row pair; row 0 of ".#." with top 6 gives
					// the bytes 1, 6.
					out[n++] = (byte) (col + shift);
					out[n++] = (byte) (top - r);
				}
			}
		}
		byte[] result = new byte[n];
		System.arraycopy(out, 0, result, 0, n);
		return result;
	}

	/**
	 * Tiles come from the caller's array and are not copied, so placements change the caller's
	 * Balls.
	 */
	final Ball[] tiles;
	final Random random;
	/**
	 * One scratch vector is refilled for every tile that place handles.
	 */
	final Vector3 target = new Vector3();
	float spacing = 1.0f;
	/**
	 * -1 means no glyph is selected, so drawGlyph places no dots until charWidth finds a
	 * character.
	 */
	int glyph = -1;

	public DotMatrixFont(Ball[] tiles, Random r) {
		this.tiles = tiles;
		this.random = r;
	}

	/**
	 * The scale of what drawGlyph places next: a glyph of width w spans w times spacing.
	 */
	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	/**
	 * Selects the first character of ch for drawGlyph and returns its width in font units, before
	 * spacing. A space or a character the font doesn't have is as wide as a digit and has no dots.
	 */
	public float charWidth(String ch, boolean big) {
		// Side effect: this call selects the glyph that the next drawGlyph uses; an empty string
		// selects none.
		glyph = ch.length() == 0 ? -1 : glyphChars.indexOf(ch.charAt(0));
		int columns = glyph < 0 ? UNKNOWN_COLUMNS : glyphColumns[glyph];
		if (big)
			return columns * 2 * BIG_PITCH;
		// For example 'I' has 3 columns, giving 0.72, or 3 * 2 * 1.1 = 6.6 when big; spacing is
		// not applied here.
		return columns * PITCH;
	}

	/**
	 * Places the selected glyph with its lower left corner at x, y, z, one tile per dot from tile
	 * index on. count 0 uses as many tiles as the glyph has dots and returns that number; a
	 * positive count is the glyph's own range of tiles, whose unused tiles are hidden, and is
	 * returned as it is. Tiles past the end of the pool are left out.
	 *
	 * A tile already resting in the text glides to its new place when update is true; otherwise
	 * (a first draw, or just after the tiles were thrown) it is kicked off and caught there.
	 */
	public int drawGlyph(float x, float y, float z, int index, boolean update, int count,
			boolean big, boolean justFlipped) {
		byte[] dots = glyph < 0 ? new byte[0] : glyphTable[glyph];
		int perDot = big ? 4 : 1;
		// With count 0 the range is dots times tiles per dot: the glyph "1" has 10 dots, so it
		// takes 10 tiles, or 40 when big.
		int end = count > 0 ? index + count : index + dots.length / 2 * perDot;
		if (end > tiles.length)
			end = tiles.length;
		float pitch = (big ? BIG_PITCH : PITCH) * spacing;
		int used = index;
		for (int d = 0; d < dots.length; d += 2) {
			// The check against end stops placing once the range or the pool runs out; the glyph's
			// remaining dots are skipped.
			for (int s = 0; s < perDot && used < end; s++) {
				// Big cells go in the order (0,0), (1,0), (0,1), (1,1); s / 2 is integer division.
				float col = big ? dots[d] * 2 + s % 2 : dots[d];
				float row = big ? dots[d + 1] * 2 + s / 2 : dots[d + 1];
				// Adding 0.5 centres the tile in its cell: column 1, row 0 at pitch 0.24 lands
				// 0.36 right of x and 0.12 above y.
				place(tiles[used++], x + (col + 0.5f) * pitch, y + (row + 0.5f) * pitch, z,
						update && !justFlipped);
			}
		}
		for (int i = used; i < end; i++) {
			// Only tiles left over in the range are hidden, and tiles that are already hidden are
			// skipped.
			if (tiles[i].visible)
				tiles[i].hide();
		}
		if (count > 0)
			return count;
		// When the pool is clamped, this can be fewer tiles than the glyph has dots.
		return used - index;
	}

	void place(Ball tile, float x, float y, float z, boolean glide) {
		target.set(x, y, z);
		// Only a visible tile whose state is 2 is pulled; every other tile gets a new target and
		// is dropped again.
		if (glide && tile.visible && tile.state == 2) {
			tile.pullTo(target);
		} else {
			if (!tile.visible) {
				// A tile that was not drawn pops up close to its place.
				tile.position.set(x + random.nextFloat() - 0.5f, y + random.nextFloat() - 0.5f, z + 1);
			}
			// The first argument is a random value in [0, 1), so tiles placed together do not all
			// get the same value.
			tile.setTarget(random.nextFloat(), x, y, z, 3);
			tile.beginDrop();
		}
		// Marking the tile visible here lets the next drawGlyph glide it or hide it.
		tile.visible = true;
	}
}
