/*
 * Walks the exit path from the main menu: ask, cancel with back, ask again, confirm to the exit
 * screen, whose back stops the loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends Play {

	@Test
	public void exitAsksThenShowsTheExitScreenWhoseBackQuits() throws Exception {
		keys(LEFT, FIRE);
		assertTrue(flag("showExitConfirm"));
		keys(SOFT2);
		assertFalse(flag("showExitConfirm"));
		keys(FIRE, FIRE);
		assertTrue(GameCore.exitScreenShown);
		assertTrue(GameCore.running);
		keys(SOFT2);
		assertFalse(GameCore.running);
	}
}
