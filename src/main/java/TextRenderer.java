/*
 * Draws and measures text in one medium plain system font; drawString sets that font and the
 * colour on the Graphics before each draw.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text in the system font. */
public final class TextRenderer {

	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static int charWidth(char ch) {
		return font.charWidth(ch);
	}

	public static void drawString(Graphics g, String s, int x, int y, int anchor, int rgb) {
		g.setFont(font);
		g.setColor(rgb);
		g.drawString(s, x, y, anchor);
	}
}
