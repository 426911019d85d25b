import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/** Test helper: runs the MIDlet in the headless emulator and plays it with keys sent to its Canvas. */
public abstract class Play {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	static GameCore core;

	@BeforeClass
	public static void start() throws Exception {
		if (core != null) return;
		Headless.main(new String[] {"--propertiesjad", "game.jad", "--appclassloader", "system", "GameMIDlet"});
		while (GameMIDlet.instance == null || GameCore.frames < 2) Thread.sleep(10);
		core = (GameCore)Display.getDisplay(GameMIDlet.instance).getCurrent();
	}

	static void frames(int n) throws InterruptedException {
		int end = GameCore.frames + n;
		while (GameCore.frames < end && GameCore.running) Thread.sleep(2);
	}

	/** Each key in a frame of its own, then one more frame. */
	static void keys(int... codes) throws InterruptedException {
		for (int i = 0; i < codes.length; i++) {
			core.keyPressed(codes[i]);
			frames(2);
		}
	}

	/** Keys, each followed by time for a panel to slide in or out. */
	static void slow(int... codes) throws InterruptedException {
		for (int i = 0; i < codes.length; i++) {
			keys(codes[i]);
			frames(10);
		}
	}

	/** Run between two frames of the game loop. */
	static void between(Runnable r) throws InterruptedException {
		frames(1);
		r.run();
		frames(1);
	}

	/** From the main menu, start a new game (no save) and wait for play. */
	static void newGame() throws InterruptedException {
		between(new Runnable() {
			public void run() {
				GameCore.deleteSave();
				GameCore.setState((byte)2);
			}
		});
		keys(FIRE);
		while (GameCore.state != 4) frames(1);
		frames(2);
	}

	/** A private static of GameMenuScreen. */
	static Object get(String name) throws Exception {
		Field f = GameMenuScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void set(String name, Object value) throws Exception {
		Field f = GameMenuScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static int menu() throws Exception {
		return ((Integer)get("menuState")).intValue();
	}

	static boolean flag(String name) throws Exception {
		return ((Boolean)get(name)).booleanValue();
	}

	/** Walk the world's stand-in to a place. */
	static void goTo(int place) throws Exception {
		Field f = World.class.getDeclaredField("place");
		f.setAccessible(true);
		while (f.getInt(null) != place) keys(RIGHT);
	}

	static int count(int id) {
		Item[] items = Inventory.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].id == id) return items[i].count;
		}
		return 0;
	}
}
