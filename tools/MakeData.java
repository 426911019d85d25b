import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder resources into src/main/resources: ud.bin (sprite table and
 * layout groups, in the format GameMenuScreen.loadData reads), ur.bin (flat-colour PNGs, in the
 * format loadImageFile reads) and m1.wav (silence). Not part of the game; run from the project
 * root with: java tools/MakeData.java
 */
public class MakeData {

	/** Flat placeholder colours; the index is the image id. */
	static final int[] COLOURS = {
		0x000000, 0xC8B68E, 0x9AA5A8, 0xC0392B, 0x2980B9, 0xF1C40F, 0xE67E22, 0x3B3024,
		0xFFFFFF, 0x8E6E53, 0x7F8C8D, 0x27AE60, 0x34495E
	};
	static final int BG = 0, PANEL = 1, LIGHT = 2, HP = 3, MP = 4, EXP = 5, HIGH = 6, DARK = 7,
		WHITE = 8, MATERIAL = 9, STEEL = 10, MEDICINE = 11, DIALOG = 12;

	static final List<short[]> rows = new ArrayList<>();
	static final TreeMap<Integer, List<Integer>> groups = new TreeMap<>();
	static List<Integer> cur;

	static int row(int... v) {
		for (int i = 0; i < rows.size(); i++) {
			short[] r = rows.get(i);
			if (r.length == v.length) {
				boolean same = true;
				for (int j = 0; j < v.length; j++) same &= r[j] == v[j];
				if (same) return i;
			}
		}
		short[] r = new short[v.length];
		for (int j = 0; j < v.length; j++) r[j] = (short)v[j];
		rows.add(r);
		return rows.size() - 1;
	}

	static void group(int g, int s, int t) {
		cur = new ArrayList<>();
		groups.put((g << 16) | (s << 8) | t, cur);
	}

	static void add(int row, int x, int y) {
		cur.add(row);
		cur.add(x);
		cur.add(y);
	}

	/** A layout rect at screen position (x, y). */
	static void rect(int x, int y, int w, int h) {
		add(row(-1, 0, 0, 0, w, h), x + (w >> 1) - 120, y + (h >> 1) - 160);
	}

	/** A sprite at screen position (x, y), for groups drawn centred on the screen. */
	static void spr(int img, int x, int y, int w, int h) {
		add(row(img, 0, 0, w, h), x + (w >> 1) - 120, y + (h >> 1) - 160);
	}

	/** A sprite centred at (ox, oy) from the point the group is drawn at. */
	static void at(int img, int ox, int oy, int w, int h) {
		add(row(img, 0, 0, w, h), ox, oy);
	}

	/** The same sprite mirrored (transform 2), for an animation's flipped frames. */
	static void mirrored(int img, int ox, int oy, int w, int h) {
		add(row(img, 0, 0, w, h, 2), -ox, oy);
	}

	/** A dark box that is also a layout rect. */
	static void box(int x, int y, int w, int h) {
		spr(DARK, x, y, w, h);
		rect(x, y, w, h);
	}

	static void panel() {
		spr(PANEL, 15, 17, 211, 286);
	}

	static void title() {
		rect(60, 22, 120, 20);
	}

	/** A hollow frame of w x h whose top-left corner is at (ox, oy) from the draw point. */
	static void frame(int ox, int oy, int w, int h) {
		at(LIGHT, ox + w / 2, oy - 1, w + 2, 1);
		at(LIGHT, ox + w / 2, oy + h, w + 2, 1);
		at(LIGHT, ox - 1, oy + h / 2, 1, h + 2);
		at(LIGHT, ox + w, oy + h / 2, 1, h + 2);
	}

	static void layout() {
		group(1, 0, 0); // main menu
		spr(PANEL, 20, 40, 200, 240);
		spr(LIGHT, 40, 70, 160, 60);
		box(50, 230, 140, 30);

		group(2, 0, 0); // loading
		spr(DIALOG, 0, 0, 240, 320);
		rect(45, 200, 150, 30);
		rect(20, 80, 200, 100);
		group(2, 0, 1);
		at(DARK, 0, 0, 150, 30);
		group(2, 0, 2);
		at(EXP, 0, 0, 150, 30);

		group(3, 0, 0); // in-game bar
		rect(50, 6, 100, 8);
		rect(50, 18, 100, 8);
		rect(50, 30, 100, 8);
		rect(4, 4, 40, 40);
		int[] slotX = {8, 40, 174, 206};
		for (int x : slotX) rect(x, 292, 26, 24);
		group(3, 0, 1);
		at(STEEL, 20, 20, 40, 40);
		group(3, 0, 2);
		at(MEDICINE, 20, 20, 40, 40);
		int[] bars = {DARK, HP, MP, EXP};
		for (int i = 0; i < bars.length; i++) {
			group(3, 0, 3 + i);
			at(bars[i], 50, 4, 100, 8);
		}
		for (int j = 0; j < 4; j++) {
			group(3, 1, j);
			frame(-13, -12, 26, 24);
		}

		group(4, 0, 0); // status
		panel();
		title();
		for (int i = 0; i < 8; i++) {
			spr(DARK, 40, 50 + i * 20, 80, 16);
			rect(130, 50 + i * 20, 80, 16);
		}
		for (int i = 0; i < 3; i++) rect(40, 214 + i * 26, 150, 8);
		for (int i = 0; i < 3; i++) rect(40, 222 + i * 26, 150, 12);
		group(4, 0, 1);
		frame(0, 0, 150, 8);
		int[] fills = {DARK, HP, MP, EXP};
		for (int i = 0; i < fills.length; i++) {
			group(4, 0, 2 + i);
			at(fills[i], 74, 2, 150, 8);
		}

		group(4, 1, 0); // equipment
		panel();
		title();
		int[][] slots = {{105, 55}, {65, 95}, {105, 135}, {145, 95}};
		for (int[] s : slots) {
			box(s[0], s[1], 30, 30);
		}
		box(30, 190, 180, 100);
		rect(105, 95, 30, 30);
		group(4, 1, 1);
		spr(DIALOG, 150, 180, 70, 60);
		rect(155, 185, 60, 22);
		rect(155, 211, 60, 22);
		group(4, 1, 2);
		at(LIGHT, 0, 0, 60, 22);
		group(4, 1, 3);
		at(HIGH, 0, 0, 60, 22);

		group(4, 2, 0); // items
		panel();
		title();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 4; c++) {
				box(30 + c * 42, 50 + r * 42, 36, 36);
			}
		}
		box(205, 50, 10, 120);
		box(30, 185, 180, 80);
		box(30, 270, 180, 24);
		group(4, 2, 1);
		at(DARK, 0, 0, 1, 1);
		group(4, 2, 2);
		spr(DIALOG, 140, 100, 80, 140);
		for (int i = 0; i < 5; i++) rect(145, 105 + i * 26, 70, 22);
		group(4, 2, 3);
		at(LIGHT, 0, 0, 70, 22);
		group(4, 2, 4);
		at(HIGH, 0, 0, 70, 22);

		group(4, 3, 0); // skills
		panel();
		title();
		rect(24, 80, 2, 2);
		rect(60, 50, 120, 20);
		group(4, 3, 1);
		at(LIGHT, 95, 12, 190, 24);
		group(4, 3, 2);
		at(DARK, 15, 14, 22, 22);
		for (int k = 0; k < 9; k++) {
			group(4, 3, 3 + 2 * k);
			at(HIGH, 15, 14, 18, 18);
			group(4, 3, 4 + 2 * k);
			at(LIGHT, 15, 14, 18, 18);
		}

		group(4, 4, 0); // tasks
		panel();
		title();
		for (int i = 0; i < 3; i++) rect(30, 55 + i * 34, 170, 28);
		box(30, 165, 180, 120);
		box(205, 55, 10, 96);
		group(4, 4, 1);
		at(DARK, 0, 0, 1, 1);
		group(4, 4, 2);
		at(DARK, 0, 0, 170, 28);
		group(4, 4, 3);
		at(HIGH, 0, 0, 170, 28);

		group(4, 5, 0); // game menu
		spr(PANEL, 15, 107, 211, 106);
		for (int i = 0; i < 5; i++) {
			box(22 + i * 40, 130, 36, 50);
		}

		group(5, 0, 0); // pause menu
		panel();
		for (int i = 0; i < 4; i++) rect(50, 80 + i * 45, 140, 32);
		group(5, 0, 1);
		at(LIGHT, 0, 0, 140, 32);

		group(6, 0, 0); // shop
		panel();
		title();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				box(40 + c * 45, 50 + r * 45, 38, 38);
			}
		}
		box(30, 190, 180, 60);
		box(190, 50, 10, 128);
		rect(30, 255, 80, 16);
		rect(30, 276, 100, 16);
		rect(135, 276, 80, 16);

		group(7, 0, 0); // forge
		panel();
		title();
		int[][] forge = {{135, 50}, {95, 90}, {175, 90}, {135, 130}, {135, 90}};
		for (int[] s : forge) {
			box(s[0], s[1], 30, 30);
		}
		spr(LIGHT, 165, 165, 50, 24);
		rect(165, 165, 50, 24);
		box(30, 205, 180, 60);
		rect(30, 272, 180, 22);

		group(8, 1, 0); // dialog
		spr(DIALOG, 30, 130, 180, 60);
		rect(30, 130, 180, 60);
		group(8, 3, 0); // getRectsSet
		for (int i = 0; i < 3; i++) rect(20 + i * 70, 20, 60, 20);

		group(9, 0, 0); // slide bars, scroll knob, progress bar
		at(LIGHT, 0, 2, 211, 4);
		group(9, 0, 1);
		at(LIGHT, 0, -2, 211, 4);
		group(9, 0, 2);
		at(HIGH, 5, 13, 10, 26);
		group(9, 0, 3);
		at(DARK, 39, 5, 79, 10);
		for (int i = 0; i < 3; i++) {
			group(9, 1, i); // cursor trail, newest first
			at(HIGH, 0, 10, 20 - i * 6, 3);
		}
		int[][] glyphs = {{5, 7}, {4, 7}, {7, 10}, {9, 14}, {9, 14}, {15, 17}};
		for (int s = 0; s < glyphs.length; s++) {
			for (int k = 0; k < 13; k++) {
				group(9, 2 + s, k);
				at(WHITE, 0, 0, glyphs[s][0], glyphs[s][1]);
			}
		}

		// Animations: animation a of a track has its frames at tiles 0..n-1 of set a and their
		// mirror images at tiles n..2n-1.
		int[] equipCursor = {10, 14, 18, 14};
		for (int f = 0; f < 8; f++) {
			group(10, 0, f); // track 0: the equipment cursor
			if (f < 4) at(HIGH, 0, -6, equipCursor[f], 4);
			else mirrored(HIGH, 0, -6, equipCursor[f - 4], 4);
		}
		for (int f = 0; f < 10; f++) {
			group(11, 0, f); // track 67: the list cursor
			if (f < 5) at(HIGH, 0, 20, 8 + 4 * f, 4);
			else mirrored(HIGH, 0, 20, 8 + 4 * (f - 5), 4);
		}
		for (int a = 0; a < 46; a++) {
			int id = a % 23;
			int img = id < 4 ? MEDICINE : (id >= 8 && id <= 18) ? MATERIAL : STEEL;
			int size = a < 23 ? 24 : 20;
			group(12, a, 0); // track 71: item icons, id + 23 for the quick slots
			at(img, 0, 0, size, size);
			group(12, a, 1);
			mirrored(img, 0, 0, size, size);
		}
	}

	public static void main(String[] args) throws Exception {
		layout();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeShort(rows.size());
		for (short[] r : rows) {
			out.writeShort(r.length);
			for (short v : r) out.writeShort(v);
		}
		int groupCount = (groups.lastKey() >> 16) + 1;
		out.writeShort(groupCount);
		for (int g = 0; g < groupCount; g++) {
			int sets = 0;
			for (int key : groups.keySet()) if (key >> 16 == g) sets = Math.max(sets, ((key >> 8) & 0xFF) + 1);
			out.writeShort(sets);
			for (int s = 0; s < sets; s++) {
				int tiles = 0;
				for (int key : groups.keySet()) if (key >> 8 == (g << 8 | s)) tiles = Math.max(tiles, (key & 0xFF) + 1);
				out.writeShort(tiles);
				for (int t = 0; t < tiles; t++) {
					List<Integer> list = groups.get((g << 16) | (s << 8) | t);
					if (list == null) throw new IllegalStateException("empty tile " + g + "," + s + "," + t);
					out.writeShort(list.size());
					for (int v : list) out.writeShort(v);
				}
			}
		}
		write("ud.bin", bos.toByteArray());

		bos = new ByteArrayOutputStream();
		out = new DataOutputStream(bos);
		out.writeShort(COLOURS.length);
		out.writeShort(COLOURS.length);
		for (int i = 0; i < COLOURS.length; i++) {
			BufferedImage img = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
			int[] px = new int[240 * 320];
			Arrays.fill(px, COLOURS[i]);
			img.setRGB(0, 0, 240, 320, px, 0, 240);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			out.writeShort(i);
			out.writeInt(png.size());
			out.write(png.toByteArray());
		}
		write("ur.bin", bos.toByteArray());

		// 0.5 s of silence, 8 kHz 8-bit mono PCM
		bos = new ByteArrayOutputStream();
		int n = 4000;
		bos.write("RIFF".getBytes());
		le(bos, 36 + n, 4);
		bos.write("WAVEfmt ".getBytes());
		le(bos, 16, 4);
		le(bos, 1, 2);
		le(bos, 1, 2);
		le(bos, 8000, 4);
		le(bos, 8000, 4);
		le(bos, 1, 2);
		le(bos, 8, 2);
		bos.write("data".getBytes());
		le(bos, n, 4);
		for (int i = 0; i < n; i++) bos.write(128);
		write("m1.wav", bos.toByteArray());
	}

	static void le(ByteArrayOutputStream bos, int v, int bytes) {
		for (int i = 0; i < bytes; i++) bos.write(v >> (8 * i));
	}

	static void write(String name, byte[] data) throws Exception {
		try (FileOutputStream f = new FileOutputStream("src/main/resources/" + name)) {
			f.write(data);
		}
	}
}
