import java.util.Random;

import javax.microedition.lcdui.Graphics;

/** Drawing and integer math helpers shared by the screens. */
public final class Gfx {

	/** Shift that keeps the last text box inside the screen; resetDesc clears it. */
	public static int boxOffsetX;
	public static int boxOffsetY;

	private static final Random rand = new Random();

	/** Draw a string with a one-pixel outline in a second colour. */
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int rgb, int outlineRgb) {
		g.setColor(outlineRgb);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(rgb);
		g.drawString(s, x, y, anchor);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {
		g.setColor(rgb);
		g.fillRect(x, y, w, h);
	}

	/** Draw a translucent box of the rect's size with the text wrapped inside it. */
	public static void drawTextBox(Graphics g, int[] rect, int argb, String text) {
		int w = rect[3];
		int h = rect[4];
		if (w <= 0 || h <= 0) return;
		boxOffsetX = Math.min(0, 240 - (rect[1] + w));
		boxOffsetY = Math.min(0, 320 - (rect[2] + h));
		int x = rect[1] + boxOffsetX;
		int y = rect[2] + boxOffsetY;
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		for (int i = 0; i < h; i++) {
			g.drawRGB(row, 0, w, x, y + i, w, 1, true);
		}
		g.setColor(0xFFFFFF);
		GameMenuScreen.drawText(g, text, 0, x + 4, y + 4, w - 8, h - 8, 20);
	}

	/** A random number from 0 to n - 1. */
	public static int random(int n) {
		return rand.nextInt(n);
	}

	/** Integer square root. */
	public static int sqrt(int n) {
		return n <= 0 ? 0 : (int)Math.sqrt(n);
	}

	/** The direction of (dx, dy) in whole degrees, 0 along +x and 90 along +y. */
	public static int angle(int dx, int dy) {
		int best = 0;
		double bestDot = -Double.MAX_VALUE;
		for (int a = 0; a < 360; a++) {
			double r = Math.toRadians(a);
			double dot = dx * Math.cos(r) + dy * Math.sin(r);
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	public static int stepX(int len, int angle) {
		return (int)Math.floor(len * Math.cos(Math.toRadians(angle)) + 0.5);
	}

	public static int stepY(int len, int angle) {
		return (int)Math.floor(len * Math.sin(Math.toRadians(angle)) + 0.5);
	}

	public static int distance(int dx, int dy) {
		return sqrt(dx * dx + dy * dy);
	}
}
