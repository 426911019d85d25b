/*
 * Drives the main menu's seven entries: selection movement and wrapping, new game with and without
 * a save, continue without a save, more games, the sound toggle, help, about, and loading images
 * from a stream that returns few bytes per read.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MainMenuTest extends Play {

	@Before
	public void mainMenu() throws Exception {
		between(new Runnable() {
			public void run() {
				// setState(2) pops up to 15 screens before pushing menu 1, so each test starts at
				// the main menu even if an earlier test left play open.
				GameCore.setState((byte)2);
			}
		});
	}

	@Test
	public void leftAndRightStepThroughTheSevenEntriesAndWrap() throws Exception {
		keys(RIGHT, RIGHT);
		assertEquals(2, get("selectedIndex"));
		// Key 6 maps to the same mask as right, so the selection moves from 2 to 3.
		keys('6');
		assertEquals(3, get("selectedIndex"));
		// Four steps left from 3 wrap past 0 to 6, as expected for a seven-entry menu.
		keys(LEFT, LEFT, LEFT, LEFT);
		assertEquals(6, get("selectedIndex"));
		keys(RIGHT);
		assertEquals(0, get("selectedIndex"));
	}

	@Test
	public void newGameWithoutSaveLoadsThenPlays() throws Exception {
		// With no save, fire on the first entry goes straight to loading instead of asking to
		// delete.
		GameCore.deleteSave();
		keys(FIRE);
		assertEquals(3, GameCore.state);
		assertEquals(4, menu());
		assertTrue(Arrays.asList((String[])get("tipLines")).contains(get("tipText")));
		while (GameCore.state == 3) frames(1);
		assertEquals(100, GameCore.loadProgress);
		assertEquals(5, menu());
		assertEquals(Player.current, GameCore.hero);
		// stats[9] is the level, which a new game starts at 1.
		assertEquals(1, Player.current.stats[9]);
	}

	@Test
	public void newGameOverASaveAsksBeforeDeletingIt() throws Exception {
		newGame();
		keys(RIGHT, RIGHT, RIGHT, FIRE); // the save point
		assertTrue(GameCore.hasSave);
		// Returns to the main menu with the save just written still present.
		mainMenu();
		keys(FIRE);
		assertTrue(flag("showDeleteConfirm"));
		keys(SOFT2);
		assertFalse(flag("showDeleteConfirm"));
		assertEquals(2, GameCore.state);
		assertTrue(GameCore.hasSave);
		keys(FIRE, FIRE);
		assertFalse(GameCore.hasSave);
		// The record store is gone, so opening it without create fails and loadRecord returns
		// false.
		assertFalse(GameCore.loadRecord("ssrg", 1));
		// Allows either loading (3) or play (4).
		assertTrue(GameCore.state >= 3);
	}

	@Test
	public void continueWithoutSaveSaysSoAndBackClosesIt() throws Exception {
		GameCore.deleteSave();
		keys(RIGHT, FIRE);
		assertTrue(flag("showNoSaveNotice"));
		assertEquals(2, GameCore.state);
		keys(SOFT2);
		assertFalse(flag("showNoSaveNotice"));
		assertEquals(1, menu());
	}

	@Test
	public void moreGamesAsksTheHostToOpenTheLink() throws Exception {
		final String[] seen = new String[1];
		// The test listens for the message that MicroEmulator shows when platformRequest is handed
		// the link.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				seen[0] = text;
			}
		});
		keys(RIGHT, RIGHT, FIRE);
		for (int i = 0; i < 100 && seen[0] == null; i++) frames(1);
		assertTrue(seen[0], seen[0].indexOf("http://localhost/games") >= 0);
		// launch(false) never clears running, whatever platformRequest returns.
		assertTrue(GameCore.running);
	}

	@Test
	public void soundTogglesAndIsReadBackAtStart() throws Exception {
		Settings.enabled = true;
		keys(RIGHT, RIGHT, RIGHT, FIRE);
		assertFalse(Settings.isEnabled());
		Settings.enabled = true;
		Settings.loadSetting();
		// disable() wrote the setting to "ssrs", so loadSetting overrides the forced true.
		assertFalse(Settings.isEnabled());
		keys(FIRE);
		Settings.enabled = false;
		Settings.loadSetting();
		assertTrue(Settings.isEnabled());
	}

	@Test
	public void helpScrollsAndAboutOpensAndBackClosesThem() throws Exception {
		keys(LEFT, LEFT, LEFT, FIRE);
		assertTrue(flag("showHelp"));
		int before = ((Integer)get("scrollOffset")).intValue();
		frames(3);
		// Help scrolls on its own; the offset drops over the three frames.
		assertTrue(((Integer)get("scrollOffset")).intValue() < before);
		keys(SOFT2);
		assertFalse(flag("showHelp"));
		// Moves from help (entry 4) to about (entry 5).
		keys(RIGHT, FIRE);
		assertTrue(flag("showAbout"));
		keys(SOFT2);
		assertFalse(flag("showAbout"));
	}

	@Test(timeout = 20000) // an image made from part of its bytes waits forever for its size
	public void imagesLoadFromAStreamThatHandsOverFewBytesAtATime() throws Exception {
		// The game's classes again, on a loader whose streams read and skip at most 16 bytes a
		// call, as a jar entry's stream may.
		URL classes = GameMenuScreen.class.getProtectionDomain().getCodeSource().getLocation();
		// Classes in the default package are defined again by this loader instead of the parent,
		// so GameMenuScreen's resource reads go through the stream below.
		ClassLoader loader = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.indexOf('.') >= 0) return super.loadClass(name, resolve);
				Class c = findLoadedClass(name);
				return c != null ? c : findClass(name);
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						// Each read call returns at most 16 bytes.
						return super.read(b, off, Math.min(len, 16));
					}

					public long skip(long n) throws IOException {
						return super.skip(Math.min(n, 16));
					}
				};
			}
		};
		Class screen = loader.loadClass("GameMenuScreen");
		screen.getMethod("loadData").invoke(null);
		Method load = screen.getDeclaredMethod("loadImageFile", String.class, int[].class);
		load.setAccessible(true);
		load.invoke(null, "ur.bin", new int[] {0});
		load.invoke(null, "ur.bin", null); // skips image 0, loads the rest
		Field f = screen.getDeclaredField("images");
		f.setAccessible(true);
		Image[] images = (Image[])f.get(null);
		// Expects 13 images, each 240 pixels wide.
		assertEquals(13, images.length);
		for (int i = 0; i < images.length; i++) {
			assertEquals(240, images[i].getWidth());
		}
	}
}
