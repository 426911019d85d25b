import javax.microedition.lcdui.Graphics;

/**
 * The more-games link and the exit screen. The link is the app property More-Games-URL, which
 * the host opens.
 */
public final class Save {

	/** Ask the host to open the link; when the host needs the MIDlet closed first, exit if allowed. */
	public static void launch(boolean exitIfNeeded) {
		String url = GameMIDlet.instance.getAppProperty("More-Games-URL");
		if (url == null) return;
		try {
			if (GameMIDlet.instance.platformRequest(url) && exitIfNeeded) {
				GameCore.running = false;
			}
		} catch (Exception e) {
		}
	}

	/** The exit screen: confirm follows the link, back quits. */
	public static void draw(Graphics g, int w, int h) {
		GameCore.fillScreen(g, 0);
		TextRenderer.drawString(g, "更多精彩游戏", w / 2, h / 2 - 20, 17, 0xFFFFFF);
		TextRenderer.drawString(g, "按确定访问", w / 2, h / 2 + 2, 17, 0xFFFFFF);
		TextRenderer.drawString(g, "确定", 0, h, 36, 0xFFFFFF);
		TextRenderer.drawString(g, "退出", w, h, 40, 0xFFFFFF);
	}
}
