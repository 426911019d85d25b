/*
 * Drives the running game through the pause menu and each game-menu panel by sending keys, then
 * checks the screen's private statics through reflection, along with player stats and inventory
 * counts. The menu numbers the tests expect are 2 for the pause menu, 5 for play, 3 for the
 * game-menu list and 6 + n for panel n. Item counts such as three of item 0 and the equipped items
 * 4 and 5 come from the fresh game each test starts with.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** In play: the pause menu and the game menu's five panels. */
public class PlayMenusTest extends Play {

	/**
	 * Runs before every test, so each one starts with no save and a new player.
	 */
	@Before
	public void play() throws Exception {
		newGame();
	}

	/** Open entry n of the game menu. */
	private static void panel(int n) throws Exception {
		// SOFT2 opens the list, and the ten frames give it time to slide in before any RIGHT is
		// read.
		keys(SOFT2);
		frames(10);
		for (int i = 0; i < n; i++) keys(RIGHT);
		slow(FIRE);
		// For example, panel(4) moves RIGHT four times and expects menu state 10.
		assertEquals(6 + n, menu());
	}

	@Test
	public void pauseMenuResumesShowsHelpTogglesSoundAndReturnsToTheMainMenu() throws Exception {
		// Kept so the test can show that resuming keeps the same player object and does not start
		// a new game.
		Player p = Player.current;
		keys(SOFT1);
		assertEquals(2, menu());
		// The flag is already set on the first frame of the pause menu, and the following ten
		// frames let the fade finish before FIRE.
		assertTrue(flag("fadeIn"));
		frames(10);
		slow(FIRE);
		assertEquals(5, menu());
		assertEquals(4, GameCore.state);
		assertSame(p, Player.current);
		slow(SOFT1);
		keys(DOWN, FIRE);
		assertTrue(flag("showHelp"));
		keys(SOFT2);
		assertFalse(flag("showHelp"));
		// Forced on so the toggle has a known start: the first FIRE turns sound off and the second
		// turns it back on.
		Settings.enabled = true;
		keys(DOWN, FIRE);
		assertFalse(Settings.isEnabled());
		keys(FIRE);
		assertTrue(Settings.isEnabled());
		keys(DOWN, FIRE);
		assertTrue(flag("showMainConfirm"));
		// SOFT2 backs out of the confirm into the pause menu (2); the FIRE, FIRE that follows
		// confirms and drops to the main menu, state 2.
		keys(SOFT2);
		assertEquals(2, menu());
		keys(FIRE, FIRE);
		assertEquals(1, menu());
		assertEquals(2, GameCore.state);
	}

	@Test
	public void gameMenuOpensAPanelWhoseBackReturnsToTheListAndThenToPlay() throws Exception {
		panel(1);
		// Back leaves the panel for the list (3), a second back returns to play (5), and SOFT2
		// from play opens the list again.
		slow(SOFT2);
		assertEquals(3, menu());
		slow(SOFT2);
		assertEquals(5, menu());
		keys(SOFT2);
		assertEquals(3, menu());
	}

	@Test
	public void statusShowsThePlayerWithTheSkillRewards() throws Exception {
		int[] stats = Player.current.stats;
		int root = stats[8], defence = stats[6];
		for (int i = 0; i < 10; i++) keys('0'); // fighting trains skills 2 and 3 to 10
		// Over the ten fights the rewards must add exactly 30 to stats[8] and 30 to stats[6].
		assertEquals(root + 30, stats[8]);
		assertEquals(defence + 30, stats[6]);
		panel(0);
		assertSame(Player.current, get("playerRef"));
	}

	@Test
	public void equipmentTakesOffOrDropsTheSelectedItem() throws Exception {
		// Taking off item 4 from slot 0 must lower this stat by 10 and return one item 4 to the
		// inventory.
		int attack = Player.current.stats[5];
		panel(1);
		keys(FIRE);
		assertTrue(flag("showItemMenu"));
		keys(FIRE); // 卸下
		assertEquals(-1, Player.current.equipment[0]);
		assertEquals(1, count(4));
		assertEquals(attack - 10, Player.current.stats[5]);
		// LEFT moves to slot 1 and the two DOWNs reach the drop entry, so item 5 leaves both the
		// slot and the inventory and the item menu closes.
		keys(LEFT, FIRE, DOWN, DOWN, FIRE); // 丢弃
		assertEquals(-1, Player.current.equipment[1]);
		assertEquals(0, count(5));
		assertFalse(flag("showItemMenu"));
	}

	@Test
	public void itemsAreUsedOneAtATimeAndMaterialsCannotBe() throws Exception {
		panel(2);
		keys(FIRE, FIRE); // 使用 on 小还丹 x3
		// Using one item of the stack of three leaves two.
		assertEquals(2, count(0));
		assertEquals("使用成功！", get("dialogTitle"));
		// The first FIRE closes the success dialog; the moves that follow open the item menu on
		// the material item 8, and trying to use it must leave its count at 1.
		keys(FIRE, RIGHT, RIGHT, FIRE, UP, UP, UP, FIRE); // 使用 on 铁矿石
		assertEquals("无法使用！", get("dialogTitle"));
		assertEquals(1, count(8));
	}

	@Test
	public void sellingGivesHalfThePriceOfTheWholeStack() throws Exception {
		int silver = Player.current.stats[12];
		panel(2);
		keys(FIRE, DOWN, DOWN, DOWN, FIRE);
		// The shop sells item 0 for 40, so the whole stack of three gives 3 × 40 / 2 = 60.
		assertEquals(silver + 60, Player.current.stats[12]);
		assertEquals(0, count(0));
	}

	@Test
	public void anItemIsOnOneQuickKeyAtMostAndOnlyMedicineGoesThere() throws Exception {
		panel(2);
		keys(FIRE, DOWN, FIRE); // 设为*键
		assertEquals(0, Inventory.starSlot.id);
		// Setting the same item on # has to move it off *, and the slot holds the whole stack of
		// three.
		keys(FIRE, DOWN, FIRE); // 设为#键
		assertEquals(0, Inventory.hashSlot.id);
		assertNull(Inventory.starSlot);
		assertEquals(3, Inventory.hashSlot.count);
		// A material item is refused for a quick key, and # keeps item 0.
		keys(RIGHT, RIGHT, FIRE, UP, UP, DOWN, FIRE);
		assertEquals("无法设置为快捷键！", get("dialogTitle"));
		assertEquals(0, Inventory.hashSlot.id);
	}

	@Test
	public void skillChapterOpensItsBranchBelowItAndShowsTheDescription() throws Exception {
		panel(3);
		keys(FIRE);
		// In the assertions, -2, -3 and -4 are the three chapter rows, positive numbers are skills
		// listed under an open chapter, and -1 fills the unused rows out to nine.
		assertArrayEquals(new int[] {-2, 1, 2, 3, -3, -4, -1, -1, -1}, (int[])get("skillRows"));
		// The description appears only after a delay; twelve frames are enough for descVisible.
		frames(12);
		assertTrue(flag("descVisible"));
		assertEquals(new SkillTable(2).getDescription(), get("descText"));
		keys(SOFT2);
		assertArrayEquals(new int[] {-2, -3, -4, -1, -1, -1, -1, -1, -1}, (int[])get("skillRows"));
		// Opening the second chapter collapses nothing else and puts skills 4 to 6 under row -3.
		keys(DOWN, FIRE);
		assertArrayEquals(new int[] {-2, -3, 4, 5, 6, -4, -1, -1, -1}, (int[])get("skillRows"));
	}

	@Test
	public void tasksShowThreeRowsAndScrollPastEitherEdge() throws Exception {
		// Place 4 is the task giver: each FIRE adds the lowest item id that is not yet a task, so
		// four presses bring the count to five.
		goTo(4);
		keys(FIRE, FIRE, FIRE, FIRE); // the task giver's four other tasks
		assertEquals(5, GameCore.activeTasks.size());
		panel(4);
		assertArrayEquals(new int[] {0, 1, 2}, (int[])get("taskSlots"));
		keys(DOWN, DOWN, DOWN);
		// After three DOWNs the highlight is on task 3, past the three-row window, so the window
		// scrolls to start at 1; three UPs scroll it back.
		assertArrayEquals(new int[] {1, 2, 3}, (int[])get("taskSlots"));
		assertEquals(3, get("hoverIndex"));
		assertEquals(ItemTable.entries[3].description, GameMenuScreen.itemDescs[3]);
		keys(UP, UP, UP);
		assertArrayEquals(new int[] {0, 1, 2}, (int[])get("taskSlots"));
	}
}
