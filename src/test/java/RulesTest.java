/*
 * Checks the building blocks under the screens by calling them directly, without driving the game
 * with keys: Cursor movement and result codes, Input masks lasting one poll, and the layout groups
 * that GameMenuScreen.loadData reads from ud.bin. Group keys are built as group << 16 | set << 8 |
 * tile, as MakeData writes them, so 65536 is the main menu and 393216 is the shop.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;

/** The rules the screens rest on: Cursor, Input masks and the layout loader. */
public class RulesTest {

	/**
	 * poll makes the press current for this frame. The update returns the code the tests expect:
	 * -3 when the cursor moved, 0 when nothing happened, -1 for confirm and -2 for back.
	 */
	private static int step(Cursor c, int mask, int mode) {
		Input.press(mask);
		Input.poll();
		return c.update(mode);
	}

	@Test
	public void gridCursorMovesInsideTheGridAndReportsWhatHappened() {
		Cursor c = new Cursor();
		// Six rows of four columns, with five values filled in from index 0.
		c.init(6, 4);
		for (int i = 0; i < 5; i++) c.add(10 + i);
		assertEquals(0, step(c, 1, 0)); // up at the top edge: nothing
		assertEquals(-3, step(c, 8, 0));
		assertEquals(-3, step(c, 2, 0));
		assertEquals(1, c.getRow());
		assertEquals(1, c.getColumn());
		// One step right and one down gives index 1 × 4 + 1 = 5, a cell past the five values.
		assertEquals(5, c.getIndex());
		assertEquals(-1, c.getSelectedValue()); // empty cell
		assertEquals(-1, step(c, 4096, 0));
		assertEquals(-2, step(c, 32768, 0));
		// Row 1, column 0 is index 4, the fifth value, 14; a row of 6 or a column of 4 is out of
		// range and gives -1.
		assertEquals(14, c.get(1, 0));
		assertEquals(-1, c.get(6, 0));
		assertEquals(-1, c.get(0, 4));
		c.init(6, 4); // refilled after a change: the selection stays
		assertEquals(5, c.getIndex());
		c.reset();
		assertEquals(0, c.getIndex());
	}

	@Test
	public void rowCursorWrapsAndColumnCursorIgnoresLeftAndRight() {
		Cursor row = new Cursor();
		row.init(1, 7);
		// In a one-row cursor of seven, left from index 0 wraps to 6, and down is ignored.
		assertEquals(-3, step(row, 4, 1));
		assertEquals(6, row.getIndex());
		assertEquals(0, step(row, 2, 1));
		Cursor col = new Cursor();
		col.init(4, 1);
		assertEquals(0, step(col, 8, 2));
		assertEquals(-3, step(col, 2, 2));
		assertEquals(1, col.getRow());
	}

	@Test
	public void confirmAndBackMasksTakeTheirKeysForOneFrame() {
		// 20608 is 128 + 4096 + 16384 and 40960 is 8192 + 32768, so each confirm key must match
		// the first mask and not the second.
		int[] confirm = {128, 4096, 16384};
		for (int i = 0; i < confirm.length; i++) {
			Input.press(confirm[i]);
			Input.poll();
			assertTrue(Input.isPressed(20608));
			assertFalse(Input.isPressed(40960));
		}
		Input.press(8192);
		Input.poll();
		assertTrue(Input.isPressed(40960));
		Input.clear();
		assertFalse(Input.isPressed(40960));
		Input.press(32768);
		Input.poll();
		// The second poll has no press behind it, so the back key is gone.
		Input.poll();
		assertFalse(Input.isPressed(40960));
	}

	@Test
	public void layoutGroupsHaveTheirRectsInScreenCoordinates() throws Exception {
		GameMenuScreen.loadData();
		Field f = GameMenuScreen.class.getDeclaredField("spriteGroups");
		f.setAccessible(true);
		Hashtable groups = (Hashtable)f.get(null);
		int[][] counts = {
			{65536, 1}, {131072, 2}, {196608, 8}, {262144, 15}, {262400, 7}, {262401, 2}, {262656, 16},
			{262658, 5}, {262912, 3}, {263168, 6}, {263424, 5}, {327680, 4}, {393216, 15}, {458752, 9},
			{524544, 1}, {525056, 3}
		};
		for (int i = 0; i < counts.length; i++) {
			// Each count is the number of layout rects in that tile; sprites are not counted, so
			// the main menu's single box gives 1.
			assertEquals("group " + counts[i][0], counts[i][1], ((int[][])groups.get("" + counts[i][0])).length);
		}
		// MakeData stores box(50, 230, 140, 30) centred on the screen as (50 + 70 - 120, 230 + 15
		// - 160) = (0, 85), and the loader must turn it back into screen coordinates.
		assertArrayEquals(new int[] {-1, 50, 230, 140, 30}, GameMenuScreen.getGroupRect(65536, 0));
		assertSame(GameMenuScreen.getGroupRect(393216, 0), GameMenuScreen.getGroupRect(393216, 3));
		assertNull(GameMenuScreen.getGroupRect(393216, 4));
		int[][] set = GameMenuScreen.getRectsSet();
		assertEquals(90, set[0][1]);
		assertNull(set[2]);
	}
}
