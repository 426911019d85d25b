/*
 * Plays the running game from a new game through the places World.update offers: two shops, the
 * forge master, the save point, the task giver, and fights. It also uses the skill and quick keys,
 * checking silver in stats[12], inventory counts and the menu's private statics. The forge-rule
 * tests write the forge state between two frames, so one update handles exactly the given slots
 * and silver. The last test draws through the public draw calls onto an offscreen image and
 * compares pixels with the flat colours that MakeData writes.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** What the world does for the menus: shop, forge, save and continue, quick keys, skill training. */
public class WorldTest extends Play {

	@Before
	public void play() throws Exception {
		newGame();
	}

	@Test
	public void shopSellsForSilverAndRefusesShortageAndEmptyCells() throws Exception {
		// This is the live array, so the write to stats[12] below changes the player's silver.
		int[] stats = Player.current.stats;
		int silver = stats[12];
		goTo(0);
		slow(FIRE);
		assertEquals(11, menu());
		// World.act sets busy when it opens the shop, and closing the shop has to clear it.
		assertTrue(GameCore.hero.busy);
		keys(FIRE);
		assertEquals("确定购买小还丹？", get("dialogTitle"));
		keys(FIRE);
		// One item 0 costs 40 and raises the count from three to four.
		assertEquals(silver - 40, stats[12]);
		assertEquals(4, count(0));
		// With 10 silver the purchase is refused, and neither the silver nor the count may change.
		stats[12] = 10;
		keys(FIRE, FIRE);
		assertEquals("银两不足！", get("dialogTitle"));
		assertEquals(10, stats[12]);
		assertEquals(4, count(0));
		// The moves end on a cell with no stock, which gives the empty-cell title.
		keys(FIRE, DOWN, DOWN, RIGHT, RIGHT, FIRE);
		assertEquals("没有物品", get("dialogTitle"));
		keys(FIRE);
		slow(SOFT2);
		assertEquals(5, menu());
		assertFalse(GameCore.hero.busy);
	}

	@Test
	public void forgeTakesFourIngredientsAndTheSilverForTheResult() throws Exception {
		int silver = Player.current.stats[12];
		goTo(2);
		slow(FIRE);
		assertEquals(12, menu());
		slow(FIRE); // slot 0: the item grid
		frames(6);
		keys(FIRE); // 小还丹 is no material
		assertEquals("不可炼化！", get("dialogTitle"));
		keys(FIRE);
		pick(DOWN, RIGHT); // 精钢
		assertEquals(12, menu());
		keys(DOWN, LEFT);
		slow(FIRE);
		keys(SOFT2); // back from the grid keeps the slots
		frames(20);
		assertEquals(12, menu());
		// Item 16, picked before backing out of the grid, is still in slot 0.
		assertEquals(16, ((int[])get("forgeSlots"))[0]);
		slow(FIRE);
		pick(RIGHT, RIGHT); // 铁矿石 in slot 1
		keys(RIGHT, RIGHT, FIRE);
		pick(RIGHT, RIGHT, RIGHT); // 灵木 in slot 2
		keys(LEFT, DOWN, FIRE);
		pick(DOWN); // 玄铁 in slot 3
		keys(RIGHT, FIRE); // 炼化
		assertEquals("炼化成功！", get("dialogTitle"));
		assertEquals(1, count(19));
		// The four ingredients 8, 10, 11 and 16 are used up for one item 19 at a cost of 1000
		// silver.
		assertEquals(0, count(8) + count(10) + count(11) + count(16));
		assertEquals(silver - 1000, Player.current.stats[12]);
		keys(FIRE);
		slow(SOFT2);
		assertEquals(5, menu());
		assertFalse(GameCore.hero.busy);
	}

	/** Wait for the item grid a forge slot opened, pick from it and slide back to the forge. */
	private static void pick(int... moves) throws Exception {
		// Sixteen frames let the grid slide in before the moves, and twenty let it slide back out
		// to the forge.
		frames(16);
		keys(moves);
		keys(FIRE);
		frames(20);
	}

	private static String forge(final int[] slots, final int silver) throws Exception {
		between(new Runnable() {
			public void run() {
				try {
					set("forgeSlots", slots);
					set("forgeConfirm", Boolean.TRUE);
					Player.current.stats[12] = silver;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// One more frame lets the forge put up its result dialog before the title is read.
		frames(1);
		return (String)get("dialogTitle");
	}

	@Test
	public void forgeMatchesARecipeInAnyOrderAndChecksMaterialsAndSilver() throws Exception {
		goTo(2);
		slow(FIRE);
		// With two of the four slots empty the recipe cannot match.
		assertEquals("材料不足！", forge(new int[] {8, 11, -1, 16, -1}, 5000));
		keys(FIRE);
		// Item 9 in place of 10 still fails with the same title.
		assertEquals("材料不足！", forge(new int[] {8, 11, 9, 16, -1}, 5000));
		keys(FIRE);
		// The right four in another order pass the material check and fail on 999 silver, and the
		// materials are kept.
		assertEquals("金钱不足！", forge(new int[] {16, 10, 8, 11, -1}, 999));
		assertEquals(1, count(8));
		keys(FIRE);
		// Exactly 1000 silver is enough and leaves 0.
		assertEquals("炼化成功！", forge(new int[] {16, 10, 8, 11, -1}, 1000));
		assertEquals(1, count(19));
		assertEquals(0, Player.current.stats[12]);
	}

	@Test
	public void continueRestoresTheSavedGame() throws Exception {
		// Everything set up to the save at place 3 must come back on continue: 777 silver, two
		// tasks, three fights of training, and item 0 on *.
		Player.current.stats[12] = 777;
		goTo(4);
		keys(FIRE); // a second task
		keys('0', '0', '0'); // skill training
		keys(SOFT2);
		frames(10);
		keys(RIGHT, RIGHT);
		slow(FIRE);
		keys(FIRE, DOWN, FIRE); // 小还丹 on the * key
		slow(SOFT2, SOFT2);
		goTo(3);
		keys(FIRE);
		assertTrue(GameCore.hasSave);
		// After the save, one more fight and two uses of * change the state, and silver is set to
		// 1, so the checks below can only pass if the save is restored.
		keys('0', '*', '*');
		Player.current.stats[12] = 1;
		slow(SOFT1);
		keys(UP, UP, UP, DOWN, DOWN, DOWN, FIRE, FIRE);
		assertEquals(2, GameCore.state);
		// On the main menu, RIGHT then FIRE selects continue.
		keys(RIGHT, FIRE);
		while (GameCore.state != 4) frames(1);
		assertEquals(777, Player.current.stats[12]);
		assertEquals(3, GameMenuScreen.skillProgress[2]);
		assertEquals(2, GameCore.activeTasks.size());
		assertEquals(3, Inventory.starSlot.count);
		// The two * uses left one item 0, and restoring must bring back three.
		assertEquals(3, count(0));
		assertEquals(4, Player.current.equipment[0]);
		assertSame(Player.current, get("playerRef"));
	}

	@Test
	public void quickKeysUseTheirItem() throws Exception {
		// Starting HP at 100 makes the heal visible: using item 0 through # raises it to 200 and
		// uses one of the three.
		Player.current.stats[2] = 100;
		between(new Runnable() {
			public void run() {
				Inventory.hashSlot = Inventory.getItems()[0];
			}
		});
		keys('#');
		assertEquals(200, Player.current.stats[2]);
		assertEquals(2, count(0));
		// No item is on *, so the key does nothing and the count stays at two.
		keys('*');
		assertEquals(2, count(0));
	}

	@Test
	public void trainingFillsTheFirstChapterGivesRewardsAndLearnsSkillSix() throws Exception {
		Player p = Player.current;
		// Each '0' is a fight and each '1' uses active skill 0 at its MP cost; ten rounds fill the
		// first chapter.
		for (int i = 0; i < 10; i++) keys('0', '1');
		assertEquals(10, GameMenuScreen.skillProgress[1]);
		assertEquals(200, p.skills[0].power);
		assertEquals(1, GameMenuScreen.skillBranch);
		assertEquals(1, GameMenuScreen.skillUnlocked[6]);
		// Skill slot 1 now holds skill 6, the one the chapter unlocks.
		assertEquals(7, p.skills[1].getSkill() + 1);
		keys('0');
		assertEquals(10, GameMenuScreen.skillProgress[2]); // capped, and the next chapter trains now
		assertEquals(1, GameMenuScreen.skillProgress[4]);
		// The ten skill uses have spent all MP.
		assertEquals(0, p.stats[4]);
		keys('1');
		assertEquals(0, p.stats[4]); // no MP left: the skill is not used
	}

	@Test
	public void publicDrawCallsWorkOnTheShippedLayout() throws Exception {
		Image img = Image.createImage(240, 320);
		Graphics g = img.getGraphics();
		// 524544 is group 8, set 1, the dialog, drawn centred, so the screen centre shows the
		// DIALOG colour.
		GameMenuScreen.drawSpriteGroup(g, 524544);
		assertEquals(0x34495E, pixel(img, 120, 160));
		int[] r = GameMenuScreen.getGroupRect(525056, 2);
		GameMenuScreen.drawSpriteGroupAt(g, 525056, 7);
		assertEquals(0xFFFFFF, pixel(img, r[1], r[2] + r[4]));
		GameMenuScreen.drawText(g, "12", 10, 300, 0);
		assertEquals(0xFFFFFF, pixel(img, 16, 300));
		// 589826 is group 9, set 0, tile 2, the HIGH knob of 10 × 26 with its centre at (5, 13)
		// from the draw point, so at (200, 10) it covers (205, 23).
		GameMenuScreen.drawSprites(g, 589826, 200, 10);
		assertEquals(0xE67E22, pixel(img, 205, 23));
		g.setColor(0xFF0000);
		assertEquals(36, GameMenuScreen.drawText(g, "一二三四五六七八九十", 0, 0, 200, 60, 60, 20));
	}

	private static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so the result compares with plain RGB colours.
		return rgb[0] & 0xFFFFFF;
	}
}
