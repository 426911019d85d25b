import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: loads the data, creates the game's Canvas, shows the main menu and runs the loop. */
public final class GameMIDlet extends MIDlet {

	static GameMIDlet instance;
	private GameCore core;

	protected void startApp() {
		if (core != null) return;
		instance = this;
		GameMenuScreen.loadData();
		GameMenuScreen.loadImages();
		Settings.loadSetting();
		GameCore.hasSave = GameCore.loadRecord("ssrg", 1);
		GameMenuScreen.itemNames = new String[ItemTable.entries.length];
		GameMenuScreen.itemDescs = new String[ItemTable.entries.length];
		core = new GameCore();
		Display.getDisplay(this).setCurrent(core);
		GameCore.running = true;
		GameCore.setState((byte)2);
		new Thread(core).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameCore.running = false;
	}
}
