import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MainMenuTest extends Play {

	@Before
	public void mainMenu() throws Exception {
		between(new Runnable() {
			public void run() {
				GameCore.setState((byte)2);
			}
		});
	}

	@Test
	public void leftAndRightStepThroughTheSevenEntriesAndWrap() throws Exception {
		keys(RIGHT, RIGHT);
		assertEquals(2, get("selectedIndex"));
		keys('6');
		assertEquals(3, get("selectedIndex"));
		keys(LEFT, LEFT, LEFT, LEFT);
		assertEquals(6, get("selectedIndex"));
		keys(RIGHT);
		assertEquals(0, get("selectedIndex"));
	}

	@Test
	public void newGameWithoutSaveLoadsThenPlays() throws Exception {
		GameCore.deleteSave();
		keys(FIRE);
		assertEquals(3, GameCore.state);
		assertEquals(4, menu());
		assertTrue(Arrays.asList((String[])get("aboutLines")).contains(get("aboutText")));
		while (GameCore.state == 3) frames(1);
		assertEquals(100, GameCore.loadProgress);
		assertEquals(5, menu());
		assertEquals(Player.current, GameCore.hero);
		assertEquals(1, Player.current.stats[9]);
	}

	@Test
	public void newGameOverASaveAsksBeforeDeletingIt() throws Exception {
		newGame();
		keys(RIGHT, RIGHT, RIGHT, FIRE); // the save point
		assertTrue(GameCore.hasSave);
		mainMenu();
		keys(FIRE);
		assertTrue(flag("showDeleteConfirm"));
		keys(SOFT2);
		assertFalse(flag("showDeleteConfirm"));
		assertEquals(2, GameCore.state);
		assertTrue(GameCore.hasSave);
		keys(FIRE, FIRE);
		assertFalse(GameCore.hasSave);
		assertFalse(GameCore.loadRecord("ssrg", 1));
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
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				seen[0] = text;
			}
		});
		keys(RIGHT, RIGHT, FIRE);
		for (int i = 0; i < 100 && seen[0] == null; i++) frames(1);
		assertTrue(seen[0], seen[0].indexOf("http://localhost/games") >= 0);
		assertTrue(GameCore.running);
	}

	@Test
	public void soundTogglesAndIsReadBackAtStart() throws Exception {
		Settings.enabled = true;
		keys(RIGHT, RIGHT, RIGHT, FIRE);
		assertFalse(Settings.isEnabled());
		Settings.enabled = true;
		Settings.loadSetting();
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
		assertTrue(((Integer)get("scrollOffset")).intValue() < before);
		keys(SOFT2);
		assertFalse(flag("showHelp"));
		keys(RIGHT, FIRE);
		assertTrue(flag("showAbout"));
		keys(SOFT2);
		assertFalse(flag("showAbout"));
	}
}
