/** Width of text in the font TextRenderer draws with. */
public final class TextMetrics {

	public static short width(String s) {
		return (short)TextRenderer.font.stringWidth(s);
	}
}
