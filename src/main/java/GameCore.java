import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's full-screen Canvas and loop. States: 2 main menu, 3 loading, 4 play. Each frame
 * runs the menus (and the world in play) and draws them into a 240x320 buffer.
 */
public final class GameCore extends Canvas implements Runnable {

	public static boolean running;
	/** The exit screen has replaced the main menu. */
	public static boolean exitScreenShown;
	/** A save exists in the record store "ssrg". */
	public static boolean hasSave;
	/** 0-100, shown by the loading screen. */
	public static int loadProgress;
	/** Which shop Inventory.getShopItems lists. */
	public static int shopId;
	public static Player hero;
	/** Used here: 0 the equipment cursor, 67 the list cursor, 71 the item icons. */
	public static SoundTrack[] animations = new SoundTrack[72];
	/** int[] per accepted task; [0] is its ItemTable index. */
	public static Vector activeTasks = new Vector();
	public static byte state;
	/** Frames run so far. */
	public static int frames;
	/** The pause menu or the game menu is open over play. */
	private static boolean menuOpen;
	private static byte[] record;

	/** A new game's inventory: pairs of item id and count. */
	private static final int[] START_ITEMS = {0, 3, 2, 2, 8, 1, 10, 1, 11, 1, 16, 1, 9, 1};

	private final Image buffer = Image.createImage(240, 320);

	static {
		animations[0] = new SoundTrack(10, 4);
		animations[67] = new SoundTrack(11, 5);
		animations[71] = new SoundTrack(12, 1);
	}

	public GameCore() {
		setFullScreenMode(true);
	}

	/** A resource of the MIDlet jar. */
	public static DataInputStream openStream(String name) {
		return new DataInputStream(GameCore.class.getResourceAsStream("/" + name));
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	public static void fillScreen(Graphics g, int rgb) {
		g.setColor(rgb);
		g.fillRect(0, 0, 240, 320);
	}

	/** The number n as a mark at (x, y). */
	public static void drawMark(Graphics g, int n, int x, int y) {
		GameMenuScreen.drawText(g, String.valueOf(n), x, y, 0);
	}

	public static void setState(byte s) {
		if (s == 2) {
			// The stack may still hold play's screens; popping an empty stack does nothing.
			for (int i = 0; i < 15; i++) {
				GameMenuScreen.popMenu();
			}
			GameMenuScreen.pushMenu(1);
		} else if (s == 3) {
			loadProgress = 0;
			GameMenuScreen.pushMenu(4);
		} else if (s == 4) {
			if (state == 3) {
				GameMenuScreen.popMenu();
				Settings.play(1);
			}
			menuOpen = false;
			GameMenuScreen.pushMenu(5);
		}
		state = s;
	}

	/** A new game's starting state; n picks the portrait. */
	public static void newGame(int n) {
		Player p = new Player();
		Player.portrait = n;
		setPlayer(p);
		Inventory.clear();
		for (int i = 0; i < START_ITEMS.length; i += 2) {
			Item item = Item.create(START_ITEMS[i]);
			item.count = START_ITEMS[i + 1];
			Inventory.add(item);
		}
		p.useItem(Item.create(4));
		p.useItem(Item.create(5));
		p.learnSkill(new SkillTable(2));
		activeTasks.removeAllElements();
		activeTasks.addElement(new int[] {0});
		for (int i = 0; i < 10; i++) {
			GameMenuScreen.skillProgress[i] = 0;
			GameMenuScreen.skillUnlocked[i] = 0;
		}
		GameMenuScreen.skillBranch = 0;
		for (int i = 0; i < SkillTable.branches[0].length; i++) {
			GameMenuScreen.skillUnlocked[SkillTable.branches[0][i]] = 1;
		}
	}

	private static void setPlayer(Player p) {
		Player.current = p;
		hero = p;
		GameMenuScreen.setPlayer(p);
	}

	/** Read a record for loadGame; false when there is none. */
	public static boolean loadRecord(String name, int id) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			record = rs.getRecord(id);
			rs.closeRecordStore();
			return record != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** Restore the game from the record loadRecord read. */
	public static void loadGame() {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			Player p = new Player();
			Player.portrait = in.readByte();
			p.read(in);
			setPlayer(p);
			Inventory.read(in);
			activeTasks.removeAllElements();
			for (int n = in.readByte(); n > 0; n--) {
				int[] task = new int[in.readByte()];
				for (int i = 0; i < task.length; i++) {
					task[i] = in.readInt();
				}
				activeTasks.addElement(task);
			}
			for (int i = 0; i < 10; i++) {
				GameMenuScreen.skillProgress[i] = in.readShort();
				GameMenuScreen.skillUnlocked[i] = in.readByte();
			}
			GameMenuScreen.skillBranch = in.readByte();
		} catch (IOException e) {
		}
	}

	/** Write the game to record 1 of "ssrg". */
	public static void saveGame() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeByte(Player.portrait);
			Player.current.write(out);
			Inventory.write(out);
			out.writeByte(activeTasks.size());
			for (Enumeration e = activeTasks.elements(); e.hasMoreElements();) {
				int[] task = (int[])e.nextElement();
				out.writeByte(task.length);
				for (int i = 0; i < task.length; i++) {
					out.writeInt(task[i]);
				}
			}
			for (int i = 0; i < 10; i++) {
				out.writeShort(GameMenuScreen.skillProgress[i]);
				out.writeByte(GameMenuScreen.skillUnlocked[i]);
			}
			out.writeByte(GameMenuScreen.skillBranch);
			byte[] data = bos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("ssrg", true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
			hasSave = true;
		} catch (Exception e) {
		}
	}

	public static void deleteSave() {
		try {
			RecordStore.deleteRecordStore("ssrg");
		} catch (Exception e) {
		}
		hasSave = false;
	}

	public void run() {
		Graphics g = buffer.getGraphics();
		while (running) {
			long start = System.currentTimeMillis();
			Input.poll();
			update();
			g.setClip(0, 0, 240, 320);
			if (state == 4) {
				World.draw(g);
			} else {
				fillScreen(g, 0);
			}
			GameMenuScreen.drawCurrent(g);
			frames++;
			repaint();
			serviceRepaints();
			long left = 50 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(left > 1 ? left : 1);
			} catch (InterruptedException e) {
			}
		}
		Settings.stopMusic();
		GameMIDlet.instance.notifyDestroyed();
	}

	private static void update() {
		if (state == 3) {
			if (loadProgress >= 100) {
				setState((byte)4);
			} else {
				loadProgress += 5;
			}
		} else if (state == 4) {
			Player.current.applyBonus();
			if (!menuOpen && !hero.busy) {
				// The left soft key opens the pause menu, the right one the game menu.
				if (Input.isPressed(16384) || Input.isPressed(32768)) {
					menuOpen = true;
					Settings.stopMusic();
					GameMenuScreen.pushMenu(Input.isPressed(16384) ? 2 : 3);
					Input.clear();
				} else {
					World.update();
				}
			}
		}
		GameMenuScreen.updateMenu();
	}

	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		int mask = 0;
		switch (keyCode) {
		case -1: case KEY_NUM2: mask = 1; break;
		case -2: case KEY_NUM8: mask = 2; break;
		case -3: case KEY_NUM4: mask = 4; break;
		case -4: case KEY_NUM6: mask = 8; break;
		case KEY_NUM0: mask = 16; break;
		case KEY_NUM1: mask = 32; break;
		case KEY_NUM3: mask = 64; break;
		case -5: mask = 128; break;
		case KEY_NUM7: mask = 256; break;
		case KEY_NUM9: mask = 512; break;
		case KEY_STAR: mask = 1024; break;
		case KEY_POUND: mask = 2048; break;
		case KEY_NUM5: mask = 4096; break;
		case -8: mask = 8192; break;
		case -6: mask = 16384; break;
		case -7: mask = 32768; break;
		}
		Input.press(mask);
	}
}
