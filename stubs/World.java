import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the game world (map, NPCs, combat), which is not part of this code. In play it
 * shows a plain screen of places and keys, and does for the menus what the world would do:
 * shopkeepers, the forge master, a save point, a task giver, fighting that trains skills, and
 * the * and # quick-slot items.
 */
public final class World {

	private static final String[] PLACES = {"杂货铺", "材料铺", "炼化师", "保存点", "任务使者", "野外"};
	/** The skills that fighting trains; the two active skills train when used. */
	private static final byte[] FIGHT_SKILLS = {2, 3, 4, 5, 7, 8, 9};
	private static int place;
	private static String message = "";

	public static void update() {
		if (Input.isPressed(4)) place = (place + PLACES.length - 1) % PLACES.length;
		if (Input.isPressed(8)) place = (place + 1) % PLACES.length;
		if (Input.isPressed(4096 | 128)) act();
		if (Input.isPressed(16)) fight();
		if (Input.isPressed(32)) useSkill(0, 1);
		if (Input.isPressed(64)) useSkill(1, 6);
		if (Input.isPressed(1024)) useQuickItem(Inventory.starSlot);
		if (Input.isPressed(2048)) useQuickItem(Inventory.hashSlot);
		Input.clear();
	}

	/** The centre key or 5: talk to whoever is here, or fight in the field. */
	private static void act() {
		switch (place) {
		case 0:
		case 1:
			GameCore.shopId = place;
			GameCore.hero.busy = true;
			GameMenuScreen.pushMenu(11);
			break;
		case 2:
			GameCore.hero.busy = true;
			GameMenuScreen.pushMenu(12);
			break;
		case 3:
			GameCore.saveGame();
			message = "游戏已保存";
			break;
		case 4:
			for (int id = 0; id < ItemTable.entries.length; id++) {
				if (!hasTask(id)) {
					GameCore.activeTasks.addElement(new int[] {id});
					message = "接受任务：" + ItemTable.entries[id].name;
					return;
				}
			}
			message = "没有新的任务";
			break;
		default:
			fight();
		}
	}

	private static boolean hasTask(int id) {
		for (int i = 0; i < GameCore.activeTasks.size(); i++) {
			if (((int[])GameCore.activeTasks.elementAt(i))[0] == id) return true;
		}
		return false;
	}

	private static void fight() {
		GameMenuScreen.awardSkill(FIGHT_SKILLS);
		message = "战斗，修炼技能";
	}

	/** Key 1 or 3: an active skill costs its MP and trains it. */
	private static void useSkill(int slot, int skill) {
		SkillTable s = Player.current.skills[slot];
		if (s == null || GameMenuScreen.skillUnlocked[skill] != 1) {
			message = "尚未领悟此技能";
		} else if (Player.current.stats[4] < s.getAttr(3, 0)) {
			message = "内力不足";
		} else {
			Player.current.stats[4] -= s.getAttr(3, 0);
			GameMenuScreen.awardSkill(new byte[] {(byte)skill});
			message = "施展" + SkillTable.nameOf(skill + 1);
		}
	}

	private static void useQuickItem(Item item) {
		if (item == null) return;
		Player.current.useItem(item);
		Inventory.adjust(item.id, 1);
		message = "使用" + item.name;
	}

	public static void draw(Graphics g) {
		GameCore.fillScreen(g, 0x1E3A2A);
		g.setColor(0xFFFFFF);
		g.drawString("江湖（世界的替身）", 120, 60, Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < PLACES.length; i++) {
			g.setColor(i == place ? 0xF1C40F : 0x9AA5A8);
			g.drawString((i == place ? "> " : "  ") + PLACES[i], 70, 84 + i * 18, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(0xFFFFFF);
		g.drawString("4/6 走动  5 交谈/战斗  0 战斗", 120, 200, Graphics.HCENTER | Graphics.TOP);
		g.drawString("1/3 技能  */# 快捷物品", 120, 218, Graphics.HCENTER | Graphics.TOP);
		g.drawString("左软键 系统  右软键 游戏菜单", 120, 236, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xF1C40F);
		g.drawString(message, 120, 260, Graphics.HCENTER | Graphics.TOP);
	}
}
