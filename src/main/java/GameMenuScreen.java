/*
 * Loads sprite and layout tables from two binary resources, then runs a stack of menu screens on a
 * 240×320 canvas: main menu, pause menu, a five-entry game menu, status, equipment, items, skills,
 * tasks, shop, forge, loading screen and in-game status bar. Each screen is an int state. pushMenu
 * puts a state on menuStack and sets up its fields, and popMenu removes it and drops some
 * references. updateMenu reads input for the top state only, while drawCurrent paints every
 * stacked state from bottom to top and then the trailing cursor. The two calls share static flags:
 * drawing advances the slide animations and sets transitionDone or showSubMenu, and the next
 * update acts on them. loadData must run before any drawing.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen {

	/**
	 * Decoded images indexed by resource id. The array is sized from the first short of ur.bin in
	 * loadData, and loadImageFile fills entries as they are needed.
	 */
	private static Image[] images;
	/**
	 * Sprite entries read from ud.bin. For a drawable entry, [0] is the image index, [1..4] the
	 * source x, y, width and height, and an optional [5] the flags passed to drawRegion. An entry
	 * whose [0] is negative is a layout marker, and its [4] and [5] give a rect size.
	 */
	private static short[][] spriteTable;
	/**
	 * Indexed [group][set][tile]. Each innermost list is a run of (sprite index, x offset, y
	 * offset) triples, with offsets measured from the point the group is drawn around.
	 */
	private static short[][][][] mapTiles;
	/**
	 * Maps the decimal string of (group << 16) | (set << 8) | tile to the rects built from that
	 * list's layout markers. For example, 263424 is group 4, set 5, tile 0.
	 */
	private static Hashtable spriteGroups;
	
	/**
	 * Full screen in the five-int rect form used throughout: [0] marker value, [1] x, [2] y, [3]
	 * width, [4] height. Centring on it gives (120, 160).
	 */
	private static int[] screenRect = {0, 0, 0, 240, 320};
	
	/**
	 * prevMenuState is the state just left, and popMenu uses it to decide what to release.
	 */
	private static int prevMenuState;
	/**
	 * Mirrors menuStack[menuStackTop], or -1 when the stack is empty; updateMenu switches on it.
	 */
	private static int menuState;
	/**
	 * Fixed depth of 15 and pushMenu does not check it, so nesting must stay within 15 states.
	 * Unused slots hold -1 after loadData.
	 */
	private static int[] menuStack = new int[15];
	private static int menuStackTop = -1;
	/**
	 * The rect being laid out. Several helpers read this shared field as well as their arguments,
	 * notably drawStatusText's aligned modes and pushMenu's pause set-up.
	 */
	private static int[] currentRect = new int[5];
	/**
	 * Rect list of whichever screen last assigned it: main menu, pause items, the item use popup
	 * or the shop grid. Its meaning therefore depends on the active state.
	 */
	private static int[][] rects;
	
	// ---- Main menu (state 1) ----
	private static String[] mainMenuItems = {
		"新游戏", "继续游戏", "更多游戏", "声音  开", "帮助", "关于", "退出"
	};
	/**
	 * Overlay flags of the main menu. updateMenu checks them in a fixed order (exit, about, help,
	 * delete, no save), and while any is set the menu cursor does not move.
	 */
	private static boolean showHelp;
	private static boolean showAbout;
	private static boolean showExitConfirm;
	private static boolean showNoSaveNotice;
	private static boolean showDeleteConfirm;
	private static int[][] rectsMainMenu;
	private static Cursor menuCursor;
	/** currently highlighted menu index */
	private static int selectedIndex;
	/**
	 * Starting y offset of the help and about text. drawInfoPanel lowers it each frame to scroll
	 * the text.
	 */
	private static int scrollOffset;

	/**
	 * Layout rects per screen, fetched in pushMenu from spriteGroups. For the status, equipment,
	 * item, skill and task screens, index 0 is the title bar; rectsSubMenu instead holds the five
	 * list entries.
	 */
	private static int[][] rectsSubMenu;
	private static int[][] rectsStatus;
	private static int[][] rectsSkill;
	private static int[][] rectsItem;
	private static int[][] rectsEquip;
	private static int[][] rectsTask;
	/** list cursor for submenu navigation */
	private static Cursor listCursor;
	/** currently highlighted list index */
	private static int listIndex;
	/** transition to sub-screen pending */
	private static boolean showSubMenu;
	/** true = confirmed (OK), false = cancelled (BACK) */
	private static boolean confirmFlag;
	/**
	 * Highlight animation of the game menu list, taken from GameCore.animations[67] when state 3
	 * is pushed.
	 */
	private static SoundTrack cursorSprite;
	/** true once the cursor animation has finished */
	private static boolean cursorVisible;
	private static SoundTrack equipCursor;
	/**
	 * Two-short frame counter that drawEquipment advances once per frame for equipCursor.
	 */
	private static short[] equipAnim;
	private static boolean showItemMenu;
	private static int[][] rectsOption;
	private static final String[] equipMenuLabels = {"卸下", "丢弃"};
	private static Cursor itemCursor;
	/**
	 * Ids shown in the visible rows of a grid: 3×4 for items and 3×3 for the shop. -1 marks an
	 * empty cell.
	 */
	private static int[][] itemGrid;
	private static Cursor itemListCursor;
	/**
	 * gridRow and gridColumn locate the cursor in the full grid. gridTopRow is the first visible
	 * row, and gridViewRow is the cursor's row inside the three-row window.
	 */
	private static int gridRow;
	private static int gridColumn;
	private static int gridViewRow;
	private static int gridTopRow;

	private static boolean showUseMenu;
	private static int useMenuIndex;
	/**
	 * Snapshot of Inventory.getItems, rebuilt by refreshItems after any change to the inventory.
	 */
	private static Item[] inventoryItems;
	private static Item selectedItem;
	private static SoundTrack itemSprite;
	private static short[] itemAnim;
	private static String[] useMenuLabels = {"使用", "设为*键", "设为#键", "卖出", "丢弃"};
	private static int iconX;
	private static int iconY;
	private static String selectedItemText = null;
	/**
	 * textScroll is the y offset of a scrolling description. textScrollDone holds the scrolling
	 * back until fadeTimer has counted ten updates.
	 */
	private static boolean textScrollDone;
	private static int textScroll = 0;
	/**
	 * Progress from 0 to 10 per skill, indexed by skill id. awardSkill raises it and caps it at
	 * 10.
	 */
	public static short[] skillProgress = new short[10];
	/**
	 * 1 for each skill id that awardSkill has unlocked. drawSkills and the status bar read it to
	 * pick lit or dim icons.
	 */
	public static byte[] skillUnlocked = new byte[10];
	/**
	 * Index into SkillTable.branches of the branch awardSkill currently advances, kept between 0
	 * and 2.
	 */
	public static byte skillBranch = 0;
	private static SkillTable learnedSkill;
	private static int descWidth;
	private static int descHeight;
	/**
	 * Reused each frame to pass the popup's position and size to Gfx.drawTextBox.
	 */
	private static int[] descRect;
	private static int skillSubIndex;
	private static Cursor skillCursor;
	/**
	 * One sub-cursor per chapter, each sized to the length of its branch.
	 */
	private static Cursor[] skillSubCursors;
	private static boolean showSkillDetail;
	/**
	 * Nine visible rows of the skill list. -2, -3 and -4 are chapter headers, -1 is an empty row,
	 * and any other value is a skill id.
	 */
	private static int[] skillRows;
	/**
	 * Counts updates since the last reset, up to 10. Several screens use it as a delay before text
	 * scrolls or a popup appears.
	 */
	private static int fadeTimer;
	/**
	 * Row index in skillRows whose description is wanted. On the task screen it holds the task
	 * index instead.
	 */
	private static int hoverIndex;
	private static boolean descVisible;
	/**
	 * Popup corner, captured by drawSkills while it draws the hovered row.
	 */
	private static int descX;
	private static int descY;
	
	private static String descText;
	private static SkillTable descSkill;
	/**
	 * Filled by pushMenu(10) with one name and one description per active task, so they must have
	 * room for every task. drawTasks indexes them by task index.
	 */
	public static String[] itemNames;
	public static String[] itemDescs;
	private static Cursor taskCursor;
	/**
	 * Task indices shown in the three visible rows, -1 for rows with no task.
	 */
	private static int[] taskSlots;
	private static int taskCount;
	
	private static Equipment[] shopItems;
	private static Item shopSelected;
	private static Cursor shopCursor;
	/**
	 * Set while a one-button notice is shown in the shop; the next accept clears it.
	 */
	private static boolean shopConfirm;
	/**
	 * Name, description and extra info of the highlighted item, copied during the update so
	 * drawShop needs no Item lookups.
	 */
	private static String selectedName;
	private static String selectedSubtitle;
	private static String selectedExtra;
	
	private static int loadProgress;
	private static int[][] loadRects;
	private static final String[] tipLines = {
		"【小提示】 技能是随着使用次数来提升熟练度，当熟练度达到一定程度时会领悟下一层技能。",
		"【小提示】打怪得到的炼化物品，可以通过炼化师炼化装备。",
		"【小提示】 遇到强大的敌人，请努力提升等级后，再来挑战。",
		"【小提示】 多到保存点保存游戏，可使游戏更容易。"
	};
	/**
	 * Tip chosen for this loading screen; tipScroll is its vertical offset.
	 */
	private static String tipText;
	private static int tipScroll;
	/** state 12 - forge shop and recipe data */
	private static final int[][] forgeRecipes = {
		{19, 8, 11, 10, 16}, {20, 16, 9, 12, 18}, {21, 16, 14, 17, 12}, {22, 16, 15, 13, 10}
	};

	private static int[][] forgeRects;
	/**
	 * Packed id of the forge layout group: 458752 is group 7, set 0, tile 0.
	 */
	private static int forgeRectsId = 458752;
	/**
	 * Cursor position on the forge screen. 0 to 3 are input slots, 4 is the output slot, and 5 is
	 * the forge button drawn at forgeRects[6].
	 */
	private static int forgeSlot;
	private static Item forgeSelected;
	/**
	 * Item ids in the five slots, -1 when empty. Slots 0 to 3 take inputs, and slot 4 holds the
	 * recipe output after a match.
	 */
	private static int[] forgeSlots;
	/**
	 * Set by accepting on the forge button and acted on by the next updateForge call.
	 */
	private static boolean forgeConfirm;
	/**
	 * True while the item screen picks an input for the forge rather than acting as the inventory.
	 * pushMenu(12) sets it, and popMenu clears it when state 12 is left.
	 */
	private static boolean inForge;
	/**
	 * Set when the player leaves the forge to pick an item, so the finished slide-out opens the
	 * item screen instead of closing the forge.
	 */
	private static boolean forgeDone;
	
	/* ---- State 5: in-game status bar ---- */
	private static final short[] cursorAnim = new short[2];
	/**
	 * Layout of the status bar (group 196608): rects 0 to 2 are the three bars, 3 the portrait, 4
	 * and 5 the quick slots, and 6 and 7 the skill icons.
	 */
	private static int[][] barRects;
	private static SoundTrack quickItemSprite;
	private static int cursorX;
	private static int cursorY;
	/**
	 * Id of the item drawn in a quick slot. The status bar writes it, and drawEquipment tests it
	 * for -1.
	 */
	private static int cursorItemId;
	
	// ---- Pause menu (state 2) ----
	private static final String[] pauseMenuItems = {
		"继续游戏", "帮助", "声音", "返回主菜单"
	};
	/** true = show "返回主菜单" confirm overlay */
	private static boolean showMainConfirm;
	/** true = slide-in animation in progress */
	private static boolean fadeIn;
	/** true = slide-out animation in progress */
	private static boolean fadeOut;
	private static Cursor pauseCursor = new Cursor();
	private static int pauseIndex;
	/** true = slide-out animation complete, transition to target state */
	private static boolean transitionDone;
	/**
	 * Frames elapsed in the current slide. fadeInStep and fadeOutStep share it, and each resets it
	 * when it finishes.
	 */
	private static int slideStep;
	/** half-height of the visible slide area */
	private static int slideOffset;
	/**
	 * Player whose stats the status screen prints. The bars there scale by Player.current instead.
	 */
	private static Player playerRef;
	private static boolean dialogOpen;
	private static String dialogTitle;
	private static String dialogOk;
	private static String dialogCancel;
	/**
	 * Negative means the dialog never expires. dialogElapsed counts the draws made since
	 * showDialog.
	 */
	private static int dialogTimeout;
	private static int dialogElapsed;
	// ---- Font glyph data ----
	private static final char[] glyphChars = {'0','1','2','3','4','5','6','7','8','9','-','+','/'};
	/**
	 * Per text style: [0] is the advance between glyphs, and [1] is the glyph height used for
	 * vertical centring.
	 */
	private static final int[][] glyphWidths = {
		{6,7}, {5,7}, {8,10}, {4,5}, {4,5}, {10,14}, {10,14}, {16,17}
	};

	/**
	 * Trailing cursor. wipeX and wipeY are where it is now, wipeTarget is where it is heading,
	 * wipeStep is the per-frame move, and wipeAngle is its direction.
	 */
	private static int wipeX;
	private static int wipeY;
	private static int wipeTargetX;
	private static int wipeTargetY;
	private static int wipeStepX;
	private static int wipeStepY;
	private static int wipeAngle;

	/**
	 * Last three cursor positions, newest first, drawn as trailing copies.
	 */
	private static int[][] trail = new int[3][2];

	// ---- Trail cursor state ----
	public static boolean drawTrail = false;


	/** Draw the scroll bar knob for the selected position. */
	private static final void drawScrollSprite(Graphics g, int count, int selected, int[] rect) {
		// Nothing is drawn for an empty list. A single-entry list keeps the knob at the top, which
		// also avoids dividing by count - 1 = 0.
		if (count <= 0) return;
		int x = rect[1];
		int y = rect[2];
		if (count != 1) {
			// The knob travels the rect height minus 26. With height 126 and 6 rows, row 3 sits 3
			// × 100 / 5 = 60 px down.
			y += selected * (rect[4] - 26) / (count - 1);
		}
		drawSprites(g, 589826, x, y);
	}

	/**
	 * Load sprite/map binary data from "ud.bin".
	 */
	public static void loadData() {
		// An I/O error ends reading silently, and the stack reset below still runs. spriteTable or
		// mapTiles may then be null or only partly filled.
		try {
			DataInputStream ds = GameCore.openStream("ud.bin");

			// Read sprite table
			int count = ds.readShort();
			spriteTable = new short[count][];
			for (int i = 0; i < spriteTable.length; i++) {
				int len = ds.readShort();
				spriteTable[i] = new short[len];
				for (int j = 0; j < spriteTable[i].length; j++) {
					spriteTable[i][j] = ds.readShort();
				}
			}

			// Read map/scene data
			int groupCount = ds.readShort();
			mapTiles = new short[groupCount][][][];
			for (int g = 0; g < mapTiles.length; g++) {
				mapTiles[g] = new short[ds.readShort()][][];
				for (int s = 0; s < mapTiles[g].length; s++) {
					mapTiles[g][s] = new short[ds.readShort()][];
					for (int t = 0; t < mapTiles[g][s].length; t++) {
						mapTiles[g][s][t] = new short[ds.readShort()];
						for (int k = 0; k < mapTiles[g][s][t].length; k++) {
							mapTiles[g][s][t][k] = ds.readShort();
						}
					}
				}
			}

			ds.close();

			ds = GameCore.openStream("ur.bin");
			// Only the leading image count of ur.bin is read here. The image data is decoded later
			// by loadImageFile.
			images = new Image[ds.readShort()];
			ds.close();
		} catch (Exception e) {
		}

		// Start with an empty menu stack, so the first pushMenu puts its state at index 0.
		menuState = -1;
		prevMenuState = -1;
		for (int i = menuStack.length - 1; i >= 0; i--) {
			menuStack[i] = -1;
		}

		spriteGroups = new Hashtable();
		// Layout markers are collected by sprite index, with string keys because Hashtable stores
		// objects.
		Hashtable layoutEntries = new Hashtable();
		for (int i = 0; i < spriteTable.length; i++) {
			if (spriteTable[i][0] < 0) {
				layoutEntries.put(String.valueOf(i), spriteTable[i]);
			}
		}

		// Without markers, no rect groups are built and getRects returns null for every id.
		if (layoutEntries.size() == 0) {
			return;
		}

		for (int g = 0; g < mapTiles.length; g++) {
			for (int s = 0; s < mapTiles[g].length; s++) {
				for (int t = 0; t < mapTiles[g][s].length; t++) {
					Vector rectList = new Vector();
					int spriteCount = mapTiles[g][s][t].length / 3;
					if (spriteCount == 0) {
						spriteCount = 1;
					}

					for (int k = 0; k < spriteCount; k++) {
						String key = String.valueOf(mapTiles[g][s][t][k * 3]);
						if (layoutEntries.containsKey(key)) {
							short[] data = (short[])layoutEntries.get(key);
							short sizeW = data[4];
							short sizeH = data[5];
							short cx = mapTiles[g][s][t][k * 3 + 1];
							short cy = mapTiles[g][s][t][k * 3 + 2];
							// Marker coordinates are centre points relative to the screen centre,
							// so converting to a top-left rect adds 120 and 160. Example: a 40×20
							// marker at (0, -100) becomes x = 0 - 20 + 120 = 100 and y = -100 - 10
							// + 160 = 50.
							int[] rect = {
								data[0],
								cx - (sizeW >> 1) + 120,
								cy - (sizeH >> 1) + 160,
								sizeW,
								sizeH
							};
							rectList.addElement(rect);
						}
					}

					// Only runs with at least one marker get an entry.
					if (rectList.size() != 0) {
						int[][] rects = new int[rectList.size()][5];
						int src = 0;
						for (int dst = 0; dst < rects.length; dst++) {
							rects[dst] = (int[])rectList.elementAt(src++);
						}
						// The key packs group, set and tile into one int. Set and tile must stay
						// below 256 to unpack correctly in drawSprites.
						spriteGroups.put(String.valueOf((g << 16) | (s << 8) | t), rects);
					}
				}
			}
		}
	}

	/**
	 * Preload all sprite images referenced by the map data.
	 */
	public static void loadImages() {
		// Vector stores only objects, so each id is wrapped in a one-element array. An id can be
		// queued more than once; loadImageFile only tests membership, so duplicates make no
		// difference.
		Vector ids = new Vector();

		for (int g = 0; g < mapTiles.length; g++) {
			short[][][] cellGrid = mapTiles[g];
			for (int r = 0; r < cellGrid.length; r++) {
				short[][] row = cellGrid[r];
				for (int c = 0; c < row.length; c++) {
					short[] cell = row[c];
					for (int e = 0; e < cell.length; e += 3) {
						short spriteId = cell[e];
						// Layout markers have negative image indices and are skipped, and images
						// already decoded are not queued again.
						short resourceId = spriteTable[spriteId][0];
						if (resourceId >= 0) {
							if (images[resourceId] == null) {
								ids.addElement(new int[]{resourceId});
							}
						}
					}
				}
			}
		}

		int[] idList = new int[ids.size()];
		for (int i = 0; i < idList.length; i++) {
			int[] entry = (int[])ids.elementAt(i);
			idList[i] = entry[0];
		}
		// Loading goes through ur.bin, the same file whose count sized images in loadData.
		loadImageFile("ur.bin", idList);
	}

	/**
	 * Load the listed images (all when ids is null) from a resource file.
	 */
	private static void loadImageFile(String name, int[] ids) {
		try {
			DataInputStream ds = GameCore.openStream(name);
			// The first short is skipped. The second is the number of (id, byte length, bytes)
			// records that follow.
			ds.readShort();
			short imgCount = ds.readShort();

			for (int i = 0; i < imgCount; i++) {
				short resId = ds.readShort();
				int size = ds.readInt();
				boolean shouldLoad = false;

				// A linear search per record, so the cost grows as records × requested ids.
				if (ids != null) {
					for (int j = 0; j < ids.length; j++) {
						if (ids[j] == resId) {
							shouldLoad = true;
							break;
						}
					}
				} else {
					shouldLoad = true;
				}

				// Images already decoded are stepped over rather than decoded again.
				if (shouldLoad && images[resId] != null) {
					ds.skipBytes(size);
					continue;
				}

				if (shouldLoad) {
					byte[] data = new byte[size];
					ds.readFully(data);
					// Decoding uses MIDP's Image.createImage on the byte array. Any failure ends
					// the rest of the file silently through the catch below.
					images[resId] = Image.createImage(data, 0, data.length);
				} else {
					ds.skipBytes(size);
				}
			}

			ds.close();
		} catch (Exception e) {
		}
	}

	// =====================================================
	// Internal drawing helpers
	// =====================================================

	/**
	 * Get sprite/rect data for a given sprite group.
	 */
	private static int[][] getRects(int id) {
		// Returns null for an id with no layout markers, so callers index the result only for
		// groups known to have them.
		return (int[][])spriteGroups.get(String.valueOf(id));
	}

	/**
	 * Draw the sprites of a group around the given point.
	 */
	public static void drawSprites(Graphics g, int groupId, int x, int y) {
		// Unpacks the group id into the [group][set][tile] indices of loadData's key. For example,
		// 131073 becomes mapTiles[2][0][1].
		short[] list = mapTiles[(groupId >> 16) & 0xFF][(groupId >> 8) & 0xFF][groupId & 0xFF];

		int i = 0;
		int len = list.length;
		while (i < len) {
			short tileId = list[i++];
			short[] spriteInfo = spriteTable[tileId];

			// Layout markers draw nothing. Both of their offsets are stepped over so the reader
			// stays aligned on the triples.
			if (spriteInfo[0] < 0) {
				i++;
				i++;
				continue;
			}

			int flags = 0;
			if (spriteInfo.length > 5) {
				flags = spriteInfo[5];
			}

			short offX = list[i++];
			short offY = list[i++];
			// The position is shifted back by half the source size, so each piece is centred on (x
			// + offX, y + offY).
			GameCore.drawRegion(g, images[spriteInfo[0]],
				spriteInfo[1], spriteInfo[2], spriteInfo[3], spriteInfo[4],
				x + offX - (spriteInfo[3] >> 1), y + offY - (spriteInfo[4] >> 1),
				20, flags);
		}
	}

	/**
	 * Draw a sprite centered inside a rect.
	 */
	private static void drawSpriteInRect(Graphics g, int groupId, int[] rect) {
		// A rect at (100, 50) sized 40×20 draws its group around (120, 60).
		drawSprites(g, groupId, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
	}

	/**
	 * Draw a sprite group centred on the screen.
	 */
	public static void drawSpriteGroup(Graphics g, int groupId) {
		drawSpriteInRect(g, groupId, screenRect);
	}

	/**
	 * Draw wrapped text and return total height.
	 */
	public static int drawText(Graphics g, String text, int offset, int x, int y, int w, int h, int anchor) {
		// Scans the characters and adds up their pixel widths. A line is emitted at '&' (hard
		// break), at '$' (break, after which later lines use colour 3353554), when the width
		// passes w, or at the last character.
		String line = null;
		int charWidth = 0;
		int cx = x;
		int cy = y;
		int lastY = 0;
		// Lines before a '$' keep the colour the caller set on g.
		int baseColor = g.getColor();
		int lineStart = 0;
		boolean softWrapped = false;

		int i = 0;
		while (i < text.length()) {
			char ch = text.charAt(i);
			charWidth += TextRenderer.charWidth(ch);

			if (ch == '&') {
				line = text.substring(lineStart, i);
				lineStart = i + 1;
				charWidth = 0;
			} else if (ch == '$') {
				softWrapped = true;
				line = text.substring(lineStart, i);
				lineStart = i + 1;
				charWidth = 0;
			} else if (charWidth > w) {
				// line is full: re-read this character on the next line
				i--;
				// i has been stepped back, so the line ends before the overflowing character and
				// lineStart moves onto it. The i++ at the bottom of the loop then reads that
				// character again with the width counter at zero.
				line = text.substring(lineStart, i + 1);
				charWidth = 0;
				lineStart = i + 1;
			} else if (i == text.length() - 1) {
				// The last character flushes the rest of the text. A trailing '&' or '$' has
				// already emitted its line and adds no empty one.
				line = text.substring(lineStart, i + 1);
				charWidth = 0;
			}

			if (line != null) {
				// Each line is clipped to the box, so text moved by offset above or below it is
				// hidden. The clip is restored to the full screen afterwards.
				g.setClip(x, y, w, h);
				// Anchor 17 draws at the box's horizontal middle, and 20 at its left edge. Other
				// values draw nothing but still advance the line.
				switch (anchor) {
					case 17: // centred: fall through with the centre x
						cx = x + w / 2;
					case 20:
						TextRenderer.drawString(g, line, cx, cy + offset, anchor, baseColor);
						break;
				}
				// Lines are 18 px apart, so the return value is 18 × lines, for example 54 for
				// three lines. Callers compare it with a box height to decide whether to scroll.
				cy += 18;
				lastY = cy;
				line = null;
				if (softWrapped) {
					baseColor = 3353554;
				}
				g.setClip(0, 0, 240, 320);
			}

			i++;
		}

		return lastY - y;
	}

	/**
	 * Draw wrapped text inside a rect and return its height.
	 */
	private static int drawScrollText(Graphics g, String text, int offset, int[] rect, int anchor) {
		return drawText(g, text, offset, rect[1], rect[2], rect[3], rect[4], anchor);
	}

	// =====================================================
	// Public API
	// =====================================================

	/** Update the currently active menu state. Returns 0 normally. */
	public static int updateMenu() {
	    // -1 is returned only when menuState matches no case, for example the empty-stack value
	    // -1.
	    int result = -1;
	    switch (menuState) {
	        case 0:
	            result = 0;
	            break;
	        case 1: {
	            if (showExitConfirm) {
	                // This method treats mask 20608 as accept and 40960 as back. The exit prompt
	                // has two stages. The first accept sets GameCore.exitScreenShown, after which
	                // drawCurrent hands the frame to Save.draw; a second accept calls Save.launch,
	                // and back on that screen stops the game loop.
	                if (Input.isPressed(20608)) {
	                    Input.clear();
	                    if (GameCore.exitScreenShown) {
	                        Save.launch(true);
	                    } else {
	                        GameCore.exitScreenShown = true;
	                    }
	                } else if (Input.isPressed(40960)) {
	                    Input.clear();
	                    if (GameCore.exitScreenShown) {
	                        GameCore.running = false;
	                    } else {
	                        showExitConfirm = false;
	                    }
	                }
	            } else if (showAbout) {
	                if (Input.isPressed(40960)) {
	                    Input.clear();
	                    showAbout = false;
	                }
	            } else if (showHelp) {
	                if (Input.isPressed(40960)) {
	                    Input.clear();
	                    showHelp = false;
	                }
	            } else if (showDeleteConfirm) {
	                if (Input.isPressed(20608)) {
	                    Input.clear();
	                    showDeleteConfirm = false;
	                    // Accepting wipes the save and starts a new game. The main menu is popped
	                    // before the core switches to state 3.
	                    GameCore.deleteSave();
	                    GameCore.newGame(0);
	                    popMenu();
	                    GameCore.setState((byte)3);
	                }
	                if (Input.isPressed(40960)) {
	                    Input.clear();
	                    showDeleteConfirm = false;
	                }
	            } else if (showNoSaveNotice) {
	                if (Input.isPressed(40960)) {
	                    Input.clear();
	                    showNoSaveNotice = false;
	                }
	            } else {
	                // The cursor moves only while no overlay is open. A -1 result is a selection.
	                int cmd = menuCursor.update(1);
	                selectedIndex = menuCursor.getIndex();
	                switch (cmd) {
	                    case -1:
	                        // Main menu selection
	                        switch (selectedIndex) {
	                            case 0: // 新游戏
	                                if (GameCore.hasSave) {
	                                    showDeleteConfirm = true;
	                                } else {
	                                    GameCore.newGame(0);
	                                    popMenu();
	                                    GameCore.setState((byte)3);
	                                }
	                                break;
	                            case 1: // 继续游戏
	                                if (GameCore.hasSave) {
	                                    GameCore.loadRecord("ssrg", 1);
	                                    GameCore.loadGame();
	                                    popMenu();
	                                    GameCore.setState((byte)3);
	                                } else {
	                                    showNoSaveNotice = true;
	                                }
	                                break;
	                            case 2: // 更多游戏
	                                Save.launch(true);
	                                break;
	                            case 3: // 声音
	                                // Flips the sound setting and stores it. drawCurrent rewrites
	                                // the label from the setting.
	                                Settings.enabled = !Settings.enabled;
	                                Settings.saveSetting();
	                                break;
	                            case 4: // 帮助
	                                showHelp = true;
	                                // Help and about text start 40 px below the top of their box
	                                // and scroll up from there.
	                                scrollOffset = 40;
	                                break;
	                            case 5: // 关于
	                                showAbout = true;
	                                scrollOffset = 40;
	                                break;
	                            case 6: // 退出
	                                showExitConfirm = true;
	                                break;
	                        }
	                        break;
	                }
	            }
	            return 0;
	        }
	        case 2:
	            // drawPauseMenu sets this once the slide-out ends, so resuming waits for the
	            // animation to finish.
	            if (transitionDone) {
	                Settings.resume();
	                popMenu();
	                GameCore.setState((byte)4);
	                return 0;
	            }
	            if (showMainConfirm) {
	                if (Input.isPressed(20608)) {
	                    Input.clear();
	                    showMainConfirm = false;
	                    Settings.stopMusic();
	                    popMenu();
	                    GameCore.setState((byte)2);
	                }
	                if (Input.isPressed(40960)) {
	                    Input.clear();
	                    showMainConfirm = false;
	                }
	                return 0;
	            }
	            if (showHelp) {
	                if (Input.isPressed(40960)) {
	                    Input.clear();
	                    showHelp = false;
	                }
	                return 0;
	            }
	            {
	                int cmd = pauseCursor.update(2);
	                pauseIndex = pauseCursor.getIndex();
	                switch (cmd) {
	                    case -1:
	                        switch (pauseIndex) {
	                            case 0: // 继续游戏
	                                // Continue only starts the slide-out. The state change happens
	                                // on a later update, once transitionDone is set.
	                                fadeOut = true;
	                                break;
	                            case 1: // 帮助
	                                showHelp = true;
	                                break;
	                            case 2: // 声音
	                                if (Settings.isEnabled()) {
	                                    Settings.disable();
	                                } else {
	                                    Settings.enable();
	                                    Settings.play(1);
	                                }
	                                break;
	                            case 3: // 返回主菜单
	                                showMainConfirm = true;
	                                break;
	                        }
	                        break;
	                }
	                return 0;
	            }
	        case 3:
	            if (transitionDone) {
	                transitionDone = false;
	                Settings.resume();
	                popMenu();
	                GameCore.setState((byte)4);
	            } else if (showSubMenu) {
	                switch (listIndex) {
	                    case 0: popMenu(); pushMenu(6); break;
	                    case 1: popMenu(); pushMenu(7); break;
	                    case 2: popMenu(); pushMenu(8); break;
	                    case 3: popMenu(); pushMenu(9); break;
	                    case 4: popMenu(); pushMenu(10); break;
	                }
	                showSubMenu = false;
	            } else {
	                int cmd = listCursor.update(1);
	                listIndex = listCursor.getIndex();
	                // The trail cursor chases the highlighted entry, and the highlight sprite is
	                // drawn at its centre, 3 px higher.
	                moveWipeRect(rectsSubMenu[listIndex], true);
	                cursorX = rectsSubMenu[listIndex][1] + rectsSubMenu[listIndex][3] / 2;
	                cursorY = rectsSubMenu[listIndex][2] + rectsSubMenu[listIndex][4] / 2 - 3;
	                switch (cmd) {
	                    case -3: restartCursorAnim(); break;
	                    // Back and select both only start the slide-out. confirmFlag tells
	                    // drawCurrent which flag to raise when the slide ends.
	                    case -2: confirmFlag = false; fadeOut = true; drawTrail = false; break;
	                    case -1: confirmFlag = true; fadeOut = true; drawTrail = false; break;
	                }
	            }
	            return 0;
	        case 4:
	            return 0;
	        case 5:
	            return 0;
	        case 6:
	            if (transitionDone) {
	                // Screens 6 to 10 return to the game menu by replacing themselves with state 3
	                // once their slide-out ends.
	                popMenu(); pushMenu(3);
	            } else if (Input.isPressed(40960)) {
	                Input.clear(); fadeOut = true;
	            }
	            return 0;
	        case 7:
	            if (transitionDone) {
	                popMenu(); pushMenu(3);
	            } else if (showItemMenu) {
	                // The option index is kept between 0 and 1, the two options.
	                if (Input.isPressed(2)) { Input.clear(); if (++useMenuIndex > 1) useMenuIndex = 1; }
	                if (Input.isPressed(1)) { Input.clear(); if (--useMenuIndex < 0) useMenuIndex = 0; }
	                // Both options call unequip on the highlighted slot; only option 0 also puts
	                // the item back into the inventory.
	                if (Input.isPressed(20608)) {
	                    Input.clear();
	                    Player.current.unequip(selectedItem.getId());
	                    if (useMenuIndex == 0) { Inventory.add(selectedItem); }
	                    showItemMenu = false;
	                }
	                if (Input.isPressed(40960)) { Input.clear(); showItemMenu = false; }
	                moveWipeRect(rectsOption[useMenuIndex], false);
	            } else {
	                if (Input.isPressed(40960)) {
	                    Input.clear(); fadeOut = true; drawTrail = false;
	                }
	                if (Input.isPressed(20608)) {
	                    Input.clear();
	                    // Options open only for an occupied slot, since -1 marks an empty slot in
	                    // Player.current.equipment.
	                    if (Player.current.equipment[selectedIndex] != -1) {
	                        showItemMenu = true;
	                    }
	                }
	                // Masks 4, 8, 1 and 2 jump straight to slots 1, 3, 0 and 2. The rect index is
	                // slot + 1 because rect 0 is the title.
	                if (Input.isPressed(4)) { Input.clear(); selectedIndex = 1; }
	                if (Input.isPressed(8)) { Input.clear(); selectedIndex = 3; }
	                if (Input.isPressed(1)) { Input.clear(); selectedIndex = 0; }
	                if (Input.isPressed(2)) { Input.clear(); selectedIndex = 2; }
	                moveWipeRect(rectsEquip[selectedIndex + 1], false);
	                // The highlighted item is rebuilt from its id on every update. When the slot
	                // is empty, the text fields keep their last values.
	                if (Player.current.equipment[selectedIndex] != -1) {
	                    selectedItem = Item.create(Player.current.equipment[selectedIndex]);
	                } else {
	                    selectedItem = null;
	                }
	                if (selectedItem != null) {
	                    selectedName = selectedItem.name;
	                    selectedSubtitle = selectedItem.description;
	                    selectedExtra = selectedItem.extraInfo();
	                }
	            }
	            return 0;
	        case 8:
	            // Counts ten updates after entry or a reset before the description starts
	            // scrolling.
	            if (++fadeTimer > 10) {
	                textScrollDone = true;
	                fadeTimer = 10;
	            }
	            // An open notice blocks all other input until it is accepted.
	            if (dialogOpen) {
	                if (Input.isPressed(20608)) {
	                    dialogOpen = false;
	                }
	                return 0;
	            }
	            if (inForge) {
	                if (!transitionDone) {
	                    // In forge mode, the grid picks an input for the slot chosen on the forge
	                    // screen.
	                    int cmd = itemCursor.update(0);
	                    selectedIndex = itemCursor.getIndex();
	                    gridRow = itemCursor.getRow();
	                    gridColumn = itemCursor.getColumn();
	                    clampGrid();
	                    selectedItem = findSelectedItem();
	                    if (selectedItem != null) {
	                        selectedName = selectedItem.name;
	                        selectedSubtitle = selectedItem.description;
	                        selectedExtra = selectedItem.extraInfo();
	                    }
	                    switch (cmd) {
	                        case -3: resetScroll(); break;
	                        case -2: fadeOut = true; break;
	                        case -1:
	                            if (selectedItem != null) {
	                                // Only type 0 items can be forged. The id is first cleared
	                                // from every slot so one item cannot fill two slots, then
	                                // stored in the active slot. Example: slots {8, -1, -1, -1}
	                                // with slot 1 active and 8 picked become {-1, 8, -1, -1}.
	                                if (selectedItem.getType() == 0) {
	                                    int id = selectedItem.getId();
	                                    for (int i = 0; i < forgeSlots.length; i++) {
	                                        if (forgeSlots[i] == id) forgeSlots[i] = -1;
	                                    }
	                                    forgeSlots[forgeSlot] = id;
	                                    fadeOut = true;
	                                } else {
	                                    showDialog("不可炼化！", "确定", "", -1);
	                                    dialogOpen = true;
	                                }
	                            }
	                            break;
	                    }
	                } else {
	                    // return to the forge screen without re-initialising it
	                    popStackOnly();
	                    // Repeats pushMenu's stack search without its set-up switch, so forgeSlots
	                    // and forgeSlot keep their contents. Any states above state 12 are cut
	                    // off.
	                    int found = 0;
	                    int idx = 0;
	                    while (idx <= menuStackTop) {
	                        if (menuStack[idx] == 12) {
	                            found = 1;
	                            menuStackTop = idx;
	                            menuState = menuStack[menuStackTop];
	                            if (menuStackTop > 0) prevMenuState = menuStack[menuStackTop - 1];
	                            else prevMenuState = -1;
	                            break;
	                        }
	                        idx++;
	                    }
	                    if (found == 0) {
	                        prevMenuState = menuState;
	                        menuState = 12;
	                        menuStackTop++;
	                        menuStack[menuStackTop] = menuState;
	                    }
	                    transitionDone = false;
	                    forgeDone = false;
	                    // Replays the forge's slide-in.
	                    fadeIn = true;
	                }
	                return 0;
	            }
	            if (showUseMenu) {
	                // rects here is the five-option popup set by pushMenu(8), and useMenuIndex
	                // picks a label from useMenuLabels.
	                int cmd = itemListCursor.update(2);
	                useMenuIndex = itemListCursor.getIndex();
	                moveWipeRect(rects[useMenuIndex], false);
	                switch (cmd) {
	                    case -2: showUseMenu = false; break;
	                    case -1:
	                        switch (useMenuIndex) {
	                            case 0: // 使用
	                                // Type 0 items cannot be used. Otherwise the player uses the
	                                // item, Inventory.adjust is called with 1, and the grid is
	                                // rebuilt so the cells match the inventory.
	                                if (selectedItem.getType() == 0) {
	                                    showDialog("无法使用！", "确定", "", -1);
	                                    dialogOpen = true; showUseMenu = false;
	                                } else {
	                                    Player.current.useItem(selectedItem);
	                                    Inventory.adjust(selectedItem.id, 1);
	                                    refreshItems(); clampGrid();
	                                    dialogOpen = true; showUseMenu = false;
	                                    showDialog("使用成功！", "确定", "", -1);
	                                }
	                                break;
	                            case 1: // 设为*键
	                                // Only type 3 items go on a quick key, and an item sits on at
	                                // most one key. Assigning it to one key clears the other if it
	                                // held the same id.
	                                if (selectedItem.getType() != 3) {
	                                    dialogOpen = true;
	                                    showDialog("无法设置为快捷键！", "确定", "", -1);
	                                } else {
	                                    if (Inventory.hashSlot != null && Inventory.hashSlot.getId() == selectedItem.getId()) Inventory.hashSlot = null;
	                                    Inventory.starSlot = selectedItem;
	                                }
	                                showUseMenu = false; break;
	                            case 2: // 设为#键
	                                if (selectedItem.getType() != 3) {
	                                    dialogOpen = true;
	                                    showDialog("无法设置为快捷键！", "确定", "", -1);
	                                } else {
	                                    if (Inventory.starSlot != null && Inventory.starSlot.getId() == selectedItem.getId()) Inventory.starSlot = null;
	                                    Inventory.hashSlot = selectedItem;
	                                }
	                                showUseMenu = false; break;
	                            case 3: // 卖出
	                                Inventory.adjust(selectedItem.id, -1);
	                                // The sale price is count × attribute 13 / 2 in integer
	                                // arithmetic; for example, 3 × 25 / 2 gives 37.
	                                int gain = selectedItem.count * selectedItem.getAttr(13, 0) / 2;
	                                Player.current.addMoney(gain);
	                                refreshItems(); clampGrid();
	                                showUseMenu = false; break;
	                            case 4: // 丢弃
	                                Inventory.adjust(selectedItem.id, -1);
	                                refreshItems(); clampGrid();
	                                showUseMenu = false; break;
	                        }
	                        break;
	                }
	                return 0;
	            }
	            if (transitionDone) {
	                popMenu(); pushMenu(3);
	            } else {
	                // The grid cursor has 6 rows and 4 columns. clampGrid scrolls the three
	                // visible rows and moves the trail cursor.
	                int cmd = itemCursor.update(0);
	                selectedIndex = itemCursor.getIndex();
	                gridRow = itemCursor.getRow();
	                gridColumn = itemCursor.getColumn();
	                clampGrid();
	                selectedItem = findSelectedItem();
	                if (selectedItem != null) {
	                    selectedName = selectedItem.name;
	                    selectedSubtitle = selectedItem.description;
	                    selectedExtra = selectedItem.extraInfo();
	                }
	                switch (cmd) {
	                    case -3: resetScroll(); break;
	                    case -2: fadeOut = true; drawTrail = false; break;
	                    case -1:
	                        if (selectedItem != null) showUseMenu = true;
	                        break;
	                }
	            }
	            return 0;
	        case 9:
	            // The skill description appears only after ten updates without a reset.
	            if (++fadeTimer >= 10) { fadeTimer = 10; descVisible = true; }
	            if (transitionDone) {
	                popMenu(); pushMenu(3);
	            } else if (showSkillDetail) {
	                // In detail mode a sub-cursor moves within the expanded chapter. The trail
	                // target matches drawSkills' layout: 30 px per header row up to the chosen
	                // one, then 25 px per skill row below it.
	                int cmd = skillSubCursors[selectedIndex].update(2);
	                skillSubIndex = skillSubCursors[selectedIndex].getIndex();
	                moveWipe(64, 126 + selectedIndex * 30 + skillSubIndex * 25, false);
	                // Skill rows follow their header, so the j-th skill of chapter k sits at
	                // skillRows[k + j + 1].
	                hoverIndex = selectedIndex + skillSubIndex + 1;
	                if (skillRows[hoverIndex] >= 0) {
	                    // SkillTable ids are skill ids plus 1, as in drawSkills.
	                    descSkill = new SkillTable(skillRows[hoverIndex] + 1);
	                    descText = descSkill.getDescription();
	                } else {
	                    descText = null;
	                }
	                if (descText != null) {
	                    // size the description box from the text width
	                    short textWidth = TextMetrics.width(descText);
	                    // The box is cols × 15 wide and (chars / cols + 2) × 19 tall, where chars
	                    // is the text width in 15 px units. For example, 24 units with cols 6 give
	                    // 90 × 114.
	                    int chars = textWidth / 15;
	                    int cols = Gfx.sqrt((chars << 1) / 3) + 2;
	                    int lines = chars / cols + 2;
	                    descWidth = cols * 15;
	                    descHeight = lines * 19;
	                }
	                // Back collapses the chapter to the three headers. -3 only hides the
	                // description.
	                if (cmd == -2) {
	                    resetSkillSlots(); resetDesc(); skillSubIndex = -1; showSkillDetail = false;
	                } else if (cmd == -3) {
	                    resetDesc();
	                }
	            } else {
	                int cmd = skillCursor.update(2);
	                selectedIndex = skillCursor.getIndex();
	                // Headers are 30 px apart, starting at y 100.
	                moveWipe(110, 100 + selectedIndex * 30, false);
	                hoverIndex = selectedIndex;
	                switch (cmd) {
	                    case -3: resetDesc(); break;
	                    case -2: resetDesc(); fadeOut = true; drawTrail = false; break;
	                    case -1:
	                        showSkillDetail = true; resetDesc();
	                        // Expands the chosen chapter by inserting its branch after header row
	                        // selectedIndex and moving the later rows down. Example: chapter 0
	                        // with a three-skill branch turns [-2, -3, -4, -1, ...] into [-2, s0,
	                        // s1, s2, -3, -4, -1, -1, -1].
	                        int[] branch = SkillTable.branches[selectedIndex];
	                        int offset = selectedIndex;
	                        int total = branch.length;
	                        int[] savedSlots = new int[9 - offset + 1];
	                        for (int k = 0; k < savedSlots.length; k++) {
	                            savedSlots[k] = -1;
	                            if (offset + k + 1 < 9) savedSlots[k] = skillRows[offset + k + 1];
	                        }
	                        for (int k = 0; k < total; k++) skillRows[offset + k + 1] = branch[k];
	                        for (int k = 0; k < total; k++) {
	                            if (offset + total + k + 1 < 9) skillRows[offset + total + k + 1] = savedSlots[k];
	                        }
	                        break;
	                }
	            }
	            return 0;
	        case 10:
	            if (transitionDone) {
	                popMenu(); pushMenu(3);
	            } else {
	                int cmd = taskCursor.update(2);
	                selectedIndex = taskCursor.getRow();
	                hoverIndex = taskCursor.getSelectedValue();
	                // Three task rows are visible; the window scrolls one row when the cursor
	                // moves past either edge, and gridViewRow is the cursor's row inside it.
	                if (selectedIndex > gridTopRow + 2) gridTopRow++;
	                if (selectedIndex < gridTopRow) gridTopRow--;
	                // With fewer than three tasks, only the first rows are filled; the rest keep
	                // -1 from pushMenu.
	                int slotCount = taskCount >= 3 ? 3 : taskCount;
	                for (int i = 0; i < slotCount; i++) {
	                    taskSlots[i] = taskCursor.get(gridTopRow + i, 0);
	                }
	                gridViewRow = selectedIndex - gridTopRow;
	                // Task rows are rects 1 to 3, with rect 0 the title.
	                moveWipeRect(rectsTask[gridViewRow + 1], false);
	                switch (cmd) {
	                    case -3: resetScroll(); break;
	                    case -2: fadeOut = true; break;
	                }
	            }
	            return 0;
	        case 11:
	            if (++fadeTimer > 10) { fadeTimer = 10; textScrollDone = true; }
	            // The shop has two modal layers: shopConfirm is a one-button notice, and
	            // dialogOpen is the buy prompt.
	            if (shopConfirm) {
	                if (Input.isPressed(20608)) {
	                    Input.clear(); shopConfirm = false;
	                }
	            } else if (dialogOpen) {
	                if (Input.isPressed(20608)) {
	                    Input.clear();
	                    // The price is attribute 13, and money is stats[12]. A purchase needs
	                    // money at least equal to the price, so 100 against a price of 100 buys
	                    // and leaves 0. Otherwise the prompt is swapped for the notice.
	                    if (Player.current.stats[12] >= shopSelected.getAttr(13, 0)) {
	                        Player.current.stats[12] -= shopSelected.getAttr(13, 0);
	                        Inventory.add(Item.create(shopSelected.id));
	                        dialogOpen = false;
	                    } else {
	                        showDialog("银两不足！", "确定", "", -1);
	                        dialogOpen = false;
	                        shopConfirm = true;
	                    }
	                }
	                if (Input.isPressed(40960)) {
	                    Input.clear(); dialogOpen = false;
	                }
	            } else {
	                if (transitionDone) {
	                    // Leaving the shop goes straight back to gameplay state 4 and clears the
	                    // hero's busy flag, instead of returning to the game menu.
	                    popMenu();
	                    GameCore.setState((byte)4);
	                    GameCore.hero.busy = false;
	                } else {
	                    int cmd = shopCursor.update(0);
	                    selectedIndex = shopCursor.getIndex();
	                    int itemId = shopCursor.getSelectedValue();
	                    if (itemId != -1) {
	                        shopSelected = Item.create(itemId);
	                        selectedName = shopSelected.name;
	                        selectedSubtitle = shopSelected.description;
	                        selectedExtra = shopSelected.extraInfo();
	                    } else {
	                        shopSelected = null;
	                        selectedName = null; selectedSubtitle = null; selectedExtra = null;
	                    }
	                    gridRow = shopCursor.getRow();
	                    gridColumn = shopCursor.getColumn();
	                    // Uses the same three-row window as the item grid, but with 3 columns. The
	                    // highlight rect index is viewRow × 3 + column + 1.
	                    if (gridRow > gridTopRow + 2) gridTopRow++;
	                    if (gridRow < gridTopRow) gridTopRow--;
	                    for (int r = 0; r < 3; r++) {
	                        for (int c2 = 0; c2 < 3; c2++) {
	                            itemGrid[r][c2] = shopCursor.get(gridTopRow + r, c2);
	                        }
	                    }
	                    gridViewRow = gridRow - gridTopRow;
	                    moveWipeRect(rects[gridViewRow * 3 + gridColumn + 1], false);
	                    switch (cmd) {
	                        case -3: resetScroll(); break;
	                        case -2: fadeOut = true; drawTrail = false; break;
	                        case -1:
	                            // An empty cell shows a notice; a filled one opens the buy prompt
	                            // with accept and cancel.
	                            if (shopSelected == null) {
	                                showDialog("没有物品", "确定", "", -1);
	                                dialogOpen = false; shopConfirm = true;
	                            } else {
	                                showDialog("确定购买" + selectedName + "？", "确定", "取消", -1);
	                                dialogOpen = true;
	                            }
	                            break;
	                    }
	                }
	            }
	            return 0;
	        case 12:
	            // The forge has its own handler, which returns 0.
	            result = updateForge();
	            break;
	    }
	    return result;
	}

	/** Draw the current state's screen elements. */
	public static void drawCurrent(Graphics g) {
	    // Stack order is paint order, so a screen pushed over another is drawn on top of it every
	    // frame.
	    for (int i = 0; i <= menuStackTop; i++) {
	        int state = menuStack[i];
	        Graphics gfx = g;
	        switch (state) {
	            case 1: // Main menu
	                // After the first exit accept, the whole frame is handed to Save.draw.
	                if (GameCore.exitScreenShown) {
	                    Save.draw(gfx, 240, 320);
	                    break;
	                }
	                GameCore.fillScreen(gfx, 0);
	                // Draw menu items
	                rects = rectsMainMenu;
	                drawSpriteGroup(gfx, 65536);
	                currentRect = rects[0];
	                gfx.setColor(0);
	                // Only the highlighted item's label is drawn, centred on rects[0], while the
	                // background group supplies the rest. Item 2 is drawn in red (16711680) and
	                // the others in white.
	                for (int j = 0; j < mainMenuItems.length; j++) {
	                    if (selectedIndex == j) {
	                        // Highlight selected item
	                        if (selectedIndex == 3) {
	                            // The sound label is rewritten in place from the current setting.
	                            if (Settings.isEnabled())
	                                mainMenuItems[j] = "声音  开";
	                            else
	                                mainMenuItems[j] = "声音  关";
	                        }
	                        if (j == 2)
	                            Gfx.drawOutlinedText(gfx, mainMenuItems[j],
	                                currentRect[1] + currentRect[3] / 2,
	                                currentRect[2] + 6, 17, 16711680, 0);
	                        else
	                            Gfx.drawOutlinedText(gfx, mainMenuItems[j],
	                                currentRect[1] + currentRect[3] / 2,
	                                currentRect[2] + 6, 17, 16777215, 0);
	                    }
	                }
	                Gfx.drawOutlinedText(gfx, "确定", 0, 320, 36, 16777215, 0);
	                // Draw help overlay if active
	                if (showHelp) {
	                    drawInfoPanel(gfx, "帮助", "【基本操作】&移动:&  导向键或者数字键2/4/6/8&攻击:&  导向键中间键或数字键5&主动技能:&数字键1/3 &挑起：数字键0 &空中连击：&数字键0+5&冲刺：&双击导向键左右或4/6键&其它&  左软键确认，右软键取消。&游戏中左软键调出系统菜单，&右软键调出游戏菜单。");
	                }
	                if (showAbout) {
	                    drawInfoPanel(gfx, "关于", "游戏名称：&武棍弑魔录& &游戏发行商：示例发行方&游戏提供商：示例开发方&客服电话：000-00000000&客服信箱：support@publisher.example&");
	                }
	                // Overlays fill the screen and cover the menu drawn before them.
	                if (showExitConfirm) {
	                    GameCore.fillScreen(gfx, 0);
	                    gfx.setColor(16777215);
	                    gfx.drawString("是否退出游戏？", 120, 153, 17);
	                    // Anchors 36 (LEFT | BOTTOM) and 40 (RIGHT | BOTTOM) put the soft-key
	                    // labels in the bottom corners.
	                    gfx.drawString("确定", 0, 320, 36);
	                    gfx.drawString("取消", 240, 320, 40);
	                }
	                if (showNoSaveNotice) {
	                    GameCore.fillScreen(gfx, 4710078);
	                    gfx.setColor(0);
	                    gfx.drawString("没有有效的存档", 120, 153, 17);
	                    gfx.drawString("返回", 240, 320, 40);
	                }
	                if (showDeleteConfirm) {
	                    GameCore.fillScreen(gfx, 4710078);
	                    gfx.setColor(0);
	                    gfx.drawString("是否删除存档", 120, 153, 17);
	                    gfx.drawString("确定", 0, 320, 36);
	                    gfx.drawString("返回", 240, 320, 40);
	                }
	                break;
	            case 2: // Pause menu
	                drawPauseMenu(gfx);
	                break;
	            case 3: // Submenu list
	                if (fadeIn || fadeOut) {
	                    // The slide advances here, once per drawn frame. A distance of 53 makes
	                    // the list slide finish on the sixth frame.
	                    if (fadeIn && fadeInStep(53, 500L)) fadeIn = false;
	                    if (fadeOut && fadeOutStep(53, 500L)) {
	                        fadeOut = false;
	                        // confirmFlag decides which flag updateMenu sees next: showSubMenu
	                        // opens the chosen screen, and transitionDone returns to gameplay.
	                        if (confirmFlag) showSubMenu = true;
	                        else transitionDone = true;
	                    }
	                    // The clip is a band 2 × slideOffset tall centred on y 160, so the panel
	                    // opens from the middle.
	                    gfx.setClip(14, 160 - slideOffset, 211, slideOffset << 1);
	                }
	                drawSpriteGroup(gfx, 263424);
	                if (!fadeIn && !fadeOut) {
	                    // The highlight animation plays once after each restart. After that, a
	                    // fixed frame is drawn until the next move.
	                    if (cursorVisible) {
	                        cursorSprite.drawFrame(gfx, 0, 4, cursorX, cursorY, false);
	                    } else {
	                        cursorSprite.drawAnim(gfx, 0, cursorAnim, cursorX, cursorY, false);
	                        if (cursorSprite.isFinished(0, cursorAnim)) cursorVisible = true;
	                    }
	                }
	                if (fadeIn || fadeOut) drawFadeBars(gfx);
	                break;
	            case 4: { // 加载进度
	                loadProgress = GameCore.loadProgress;
	                rects = loadRects;
	                currentRect = rects[0];
	                drawSpriteGroup(gfx, 131072);
	                int barW = currentRect[1] + (loadProgress * currentRect[3]) / 100;
	                // The fill sprite 131074 is clipped to a width that grows with
	                // GameCore.loadProgress, revealing more of it as loading advances.
	                drawSprites(gfx, 131073,
	                    currentRect[1] + currentRect[3] / 2,
	                    currentRect[2] + currentRect[4] / 2);
	                int clipW = barW * 150 / currentRect[3];
	                gfx.setClip(45, currentRect[2] + 10, clipW - 10, 10);
	                drawSprites(gfx, 131074,
	                    currentRect[1] + currentRect[3] / 2,
	                    currentRect[2] + currentRect[4] / 2);
	                gfx.setClip(0, 0, 240, 320);
	                TextRenderer.drawString(gfx, "载入中…", 240, 320, 40, 0xFFFFFF);
	                currentRect = rects[1];
	                gfx.setColor(0xFFFFFF);
	                // Draw the scrolling tip text
	                int tipHeight = drawScrollText(gfx, tipText, tipScroll, currentRect, 20);
	                // A tip taller than its box scrolls up 2 px a frame and restarts at the box
	                // bottom once it has fully passed the top.
	                if (tipHeight > currentRect[4]) {
	                    tipScroll -= 2;
	                    if (tipScroll < -tipHeight) tipScroll = currentRect[4];
	                }
	                break;
	            }
	            case 5: { // In-game status bar
	                barRects = getRects(196608);
	                drawSprites(gfx, 196611, barRects[0][1], barRects[0][2]);
	                drawSprites(gfx, 196611, barRects[1][1], barRects[1][2]);
	                drawSprites(gfx, 196611, barRects[2][1], barRects[2][2]);
	                if (Player.portrait == 0)
	                    drawSprites(gfx, 196609, barRects[3][1], barRects[3][2]);
	                else
	                    drawSprites(gfx, 196610, barRects[3][1], barRects[3][2]);
	                // Draw HP bar
	                int hpW = barRects[0][3] * Player.current.stats[2] / Player.current.stats[1];
	                // Each fill is drawn through a clip of that width, and the clip is reset
	                // before the next bar.
	                gfx.setClip(barRects[0][1], barRects[0][2], hpW, barRects[0][4]);
	                drawSprites(gfx, 196612, barRects[0][1], barRects[0][2]);
	                // Draw MP bar
	                int mpW = barRects[1][3] * Player.current.stats[4] / Player.current.stats[3];
	                gfx.setClip(0, 0, 240, 320);
	                gfx.setClip(barRects[1][1], barRects[1][2], mpW, barRects[1][4]);
	                drawSprites(gfx, 196613, barRects[1][1], barRects[1][2]);
	                // Draw EXP bar
	                int expW = barRects[2][3] * Player.current.stats[10] / Player.current.stats[11];
	                gfx.setClip(0, 0, 240, 320);
	                gfx.setClip(barRects[2][1], barRects[2][2], expW, barRects[2][4]);
	                drawSprites(gfx, 196614, barRects[2][1], barRects[2][2]);
	                gfx.setClip(0, 0, 240, 320);
	                drawSpriteGroup(gfx, 196608);
	                // Active skill icons, dimmed when MP is too low
	                if (skillUnlocked[1] == 1) {
	                    // skills[0] and skills[1] are the two active skills shown by the icons at
	                    // barRects[6] and barRects[7].
	                    if (Player.current.stats[4] >= Player.current.skills[0].getAttr(3, 0)) {
	                        // The icon is lit when stats[4] covers attribute 3 of the skill,
	                        // otherwise dim. Ids 262915 + (skill id - 1) × 2 and the next one
	                        // match drawSkills, so skill 1 uses 262915 and 262916 and skill 6 uses
	                        // 262925 and 262926.
	                        drawSprites(gfx, 262915, barRects[6][1] - 2, barRects[6][2] - 2);
	                    } else {
	                        drawSprites(gfx, 262916, barRects[6][1] - 2, barRects[6][2] - 2);
	                    }
	                }
	                if (skillUnlocked[6] == 1) {
	                    if (Player.current.stats[4] >= Player.current.skills[1].getAttr(3, 0)) {
	                        drawSprites(gfx, 262925, barRects[7][1] - 2, barRects[7][2] - 2);
	                    } else {
	                        drawSprites(gfx, 262926, barRects[7][1] - 2, barRects[7][2] - 2);
	                    }
	                }
	                // Quick slot items
	                if (Inventory.starSlot != null) {
	                    cursorX = barRects[4][1] + barRects[4][3] / 2;
	                    cursorY = barRects[4][2] + barRects[4][4] / 2;
	                    cursorItemId = Inventory.starSlot.getId();
	                    // Quick-slot icons and their counts are drawn at the centres of
	                    // barRects[4] and barRects[5].
	                    quickItemSprite.drawAnim(gfx, cursorItemId + 23, itemAnim,
	                        cursorX, cursorY, false);
	                    // The count is drawn in bitmap digits, 5 px up and left of the icon
	                    // centre.
	                    drawText(gfx, Inventory.starSlot.count + "", cursorX - 5, cursorY - 5, 0);
	                }
	                if (Inventory.hashSlot != null) {
	                    cursorX = barRects[5][1] + barRects[5][3] / 2;
	                    cursorY = barRects[5][2] + barRects[5][4] / 2;
	                    cursorItemId = Inventory.hashSlot.getId();
	                    quickItemSprite.drawAnim(gfx, cursorItemId + 23, itemAnim,
	                        cursorX, cursorY, false);
	                    drawText(gfx, Inventory.hashSlot.count + "", cursorX - 5, cursorY - 5, 0);
	                }
	                // Draws a label on each of rects 4 to 7, 13 px right of and 12 px below each
	                // rect's corner.
	                for (int j = 0; j < 4; j++) {
	                    drawSprites(gfx, 196864 + j, barRects[4 + j][1] + 13, barRects[4 + j][2] + 12);
	                }
	                break;
	            }
	            case 6: { // Status / Attributes
	                if (fadeIn || fadeOut) {
	                    // Same slide as the other panels. A distance of 143 finishes on the
	                    // seventh frame.
	                    if (fadeIn && fadeInStep(143, 500L)) fadeIn = false;
	                    if (fadeOut && fadeOutStep(143, 500L)) {
	                        fadeOut = false;
	                        transitionDone = true;
	                    }
	                    gfx.setClip(14, 160 - slideOffset, 211, slideOffset << 1);
	                }
	                drawSpriteGroup(gfx, 262144);
	                // Contents are hidden while the panel slides and after the slide-out ends, so
	                // only the background shows.
	                if (!fadeIn && !fadeOut && !transitionDone) {
	                    rects = rectsStatus;
	                    currentRect = rects[0];
	                    Gfx.drawOutlinedText(gfx, "状        态",
	                        currentRect[1] + currentRect[3] / 2,
	                        currentRect[2] + 3, 17, 16187296, 6697830);
	                    // Draw status values
	                    currentRect = rects[1];
	                    // Values come from playerRef, set through setPlayer, while the bars below
	                    // scale by Player.current.
	                    drawStatusText(gfx, playerRef.stats[9] + "", currentRect, 0, 0);
	                    currentRect = rects[2];
	                    drawStatusText(gfx, playerRef.stats[2] + "/" + playerRef.stats[1], currentRect, 0, 1);
	                    currentRect = rects[3];
	                    drawStatusText(gfx, playerRef.stats[4] + "/" + playerRef.stats[3], currentRect, 0, 1);
	                    currentRect = rects[4];
	                    // Experience is shown relative to stats[15]: both stats[10] and stats[11]
	                    // are reduced by it before printing.
	                    drawStatusText(gfx, (playerRef.stats[10] - playerRef.stats[15]) + "/" + (playerRef.stats[11] - playerRef.stats[15]),
	                        currentRect, 0, 1);
	                    currentRect = rects[5];
	                    drawStatusText(gfx, playerRef.stats[7] + "", currentRect, 0, 1);
	                    currentRect = rects[6];
	                    drawStatusText(gfx, playerRef.stats[6] + "", currentRect, 0, 1);
	                    currentRect = rects[7];
	                    drawStatusText(gfx, playerRef.stats[5] + "", currentRect, 0, 1);
	                    currentRect = rects[8];
	                    drawStatusText(gfx, playerRef.stats[8] + "", currentRect, 0, 1);
	                    // Draw HP bar
	                    currentRect = rects[9];
	                    // Each bar draws a background sprite, then the fill clipped to the
	                    // proportional width, then frame sprite 262145 on top. Its numbers go in
	                    // rect 12, 13 or 14.
	                    drawSprites(gfx, 262146, currentRect[1] + 1, currentRect[2] + 2);
	                    int hpW = currentRect[3] * Player.current.stats[2] / Player.current.stats[1];
	                    gfx.setClip(currentRect[1], currentRect[2], hpW, currentRect[4]);
	                    drawSprites(gfx, 262147, currentRect[1] + 1, currentRect[2] + 2);
	                    gfx.setClip(0, 0, 240, 320);
	                    drawSprites(gfx, 262145, currentRect[1], currentRect[2]);
	                    currentRect = rects[12];
	                    drawStatusText(gfx, playerRef.stats[2] + "/" + playerRef.stats[1], currentRect, 0, 1);
	                    // Draw MP bar
	                    currentRect = rects[10];
	                    drawSprites(gfx, 262146, currentRect[1] + 1, currentRect[2] + 2);
	                    int mpW = currentRect[3] * Player.current.stats[4] / Player.current.stats[3];
	                    gfx.setClip(currentRect[1], currentRect[2], mpW, currentRect[4]);
	                    drawSprites(gfx, 262148, currentRect[1] + 1, currentRect[2] + 2);
	                    gfx.setClip(0, 0, 240, 320);
	                    drawSprites(gfx, 262145, currentRect[1], currentRect[2]);
	                    currentRect = rects[13];
	                    drawStatusText(gfx, playerRef.stats[4] + "/" + playerRef.stats[3], currentRect, 0, 1);
	                    // Draw EXP bar
	                    currentRect = rects[11];
	                    drawSprites(gfx, 262146, currentRect[1] + 1, currentRect[2] + 2);
	                    int expW = currentRect[3] * Player.current.stats[10] / Player.current.stats[11];
	                    gfx.setClip(currentRect[1], currentRect[2], expW, currentRect[4]);
	                    drawSprites(gfx, 262149, currentRect[1] + 1, currentRect[2] + 2);
	                    gfx.setClip(0, 0, 240, 320);
	                    drawSprites(gfx, 262145, currentRect[1], currentRect[2]);
	                    currentRect = rects[14];
	                    drawStatusText(gfx, (playerRef.stats[10] - playerRef.stats[15]) + "/" + (playerRef.stats[11] - playerRef.stats[15]),
	                        currentRect, 0, 1);
	                    gfx.setClip(0, 0, 240, 320);
	                }
	                if (fadeIn || fadeOut) drawFadeBars(gfx);
	                break;
	            }
	            case 7: // Equipment
	                drawEquipment(g);
	                break;
	            case 8: // Items
	                drawInventory(g);
	                break;
	            case 9: // Skills
	                drawSkills(g);
	                break;
	            case 10: // Tasks
	                drawTasks(g);
	                break;
	            case 11: // Shop
	                drawShop(g);
	                break;
	            case 12: // 炼化店
	                drawForge(g);
	                break;
	        }
	    }
	    drawTrailCursor(g);
	}

	/** Navigate to a new menu state (adds current state to stack). */
	public static void pushMenu(int newState) {
	    // If the state is already on the stack, the stack is cut back to it, and the states above
	    // are dropped without popMenu's release step. Either way, the switch below re-initialises
	    // the state's fields.
	    int found = 0;
	    int i = 0;
	    while (i <= menuStackTop) {
	        if (menuStack[i] == newState) {
	            found = 1;
	            menuStackTop = i;
	            menuState = menuStack[menuStackTop];
	            if (menuStackTop > 0) {
	                prevMenuState = menuStack[menuStackTop - 1];
	            } else {
	                prevMenuState = -1;
	            }
	            break;
	        }
	        i++;
	    }
	    if (found == 0) {
	        prevMenuState = menuState;
	        menuState = newState;
	        menuStackTop++;
	        menuStack[menuStackTop] = menuState;
	    }
	    switch (menuState) {
	        case 0: // No state yet
	            break;
	        case 1: // Main menu
	            // A fresh cursor is made each time, so the main menu always opens on its first
	            // item.
	            menuCursor = new Cursor();
	            menuCursor.init(1, mainMenuItems.length);
	            menuCursor.reset();
	            selectedIndex = 0;
	            showAbout = false;
	            showHelp = false;
	            rectsMainMenu = getRects(65536);
	            drawTrail = false;
	            break;
	        case 2: // Pause menu
	            rects = getRects(327680);
	            // Both moves use the trail cursor; the later immediate move snaps it onto the
	            // first pause item.
	            moveWipe(currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2 - 2, false);
	            pauseCursor.init(pauseMenuItems.length, 1);
	            showHelp = false;
	            showMainConfirm = false;
	            fadeIn = true;
	            fadeOut = false;
	            transitionDone = false;
	            moveWipeRect(rects[0], true);
	            slideStep = 0;
	            // The slide starts closed at offset 0, and fadeIn opens it.
	            slideOffset = 0;
	            break;
	        case 3: // Submenu list (status, equipment, items, skills, tasks)
	            listCursor = new Cursor();
	            listCursor.init(1, 5);
	            listCursor.reset();
	            listIndex = 0;
	            fadeIn = true;
	            transitionDone = false;
	            showSubMenu = false;
	            drawTrail = true;
	            confirmFlag = false;
	            cursorSprite = GameCore.animations[67];
	            // Assigns rectsSubMenu and snaps the trail cursor onto the first entry.
	            moveWipeRect((rectsSubMenu = getRects(263424))[0], true);
	            restartCursorAnim();
	            break;
	        case 4: // Loading screen
	            loadRects = getRects(131072);
	            tipScroll = 0;
	            // Each entry to the loading screen shows a tip picked by Gfx.random(4), starting
	            // with no scroll offset.
	            tipText = tipLines[Gfx.random(4)];
	            break;
	        case 5: // In-game status bar
	            drawTrail = false;
	            itemAnim = new short[2];
	            quickItemSprite = GameCore.animations[71];
	            break;
	        case 6: // Status / Attributes
	            rectsStatus = getRects(262144);
	            fadeOut = false;
	            fadeIn = true;
	            transitionDone = false;
	            drawTrail = false;
	            break;
	        case 7: // Equipment
	            rectsEquip = getRects(262400);
	            rectsOption = getRects(262401);
	            drawTrail = true;
	            fadeOut = false;
	            fadeIn = true;
	            transitionDone = false;
	            selectedIndex = 0;
	            itemSprite = GameCore.animations[71];
	            itemAnim = new short[2];
	            equipAnim = new short[2];
	            selectedItem = null;
	            selectedItemText = null;
	            equipCursor = GameCore.animations[0];
	            showItemMenu = false;
	            useMenuIndex = 0;
	            moveWipeRect(rectsEquip[1], true);
	            break;
	        case 8: // Items
	            // The item screen uses two groups: 262656 for the grid and 262658 for the
	            // five-option popup held in rects.
	            rectsItem = getRects(262656);
	            rects = getRects(262658);
	            itemSprite = GameCore.animations[71];
	            itemAnim = new short[2];
	            itemCursor = new Cursor();
	            itemListCursor = new Cursor();
	            // refreshItems needs itemCursor, so it runs after the cursor is created.
	            refreshItems();
	            itemGrid = new int[3][4];
	            for (int r = 0; r < 3; r++) {
	                for (int c = 0; c < 4; c++) {
	                    itemGrid[r][c] = -1;
	                }
	            }
	            itemListCursor.init(5, 1);
	            itemListCursor.reset();
	            fadeIn = true;
	            transitionDone = false;
	            fadeOut = false;
	            selectedIndex = 0;
	            drawTrail = true;
	            gridRow = 0;
	            gridColumn = 0;
	            useMenuIndex = 0;
	            gridViewRow = 0;
	            gridTopRow = 0;
	            selectedItem = null;
	            selectedItemText = null;
	            dialogOpen = false;
	            moveWipeRect(rectsItem[0], true);
	            showUseMenu = false;
	            textScroll = 0;
	            textScrollDone = false;
	            fadeTimer = 0;
	            if (inForge) {
	                // Entering the picker from the forge clears the output slot, since the inputs
	                // may change.
	                forgeSlots[4] = -1;
	            }
	            break;
	        case 9: // Skills / 太极八卦
	            fadeIn = true;
	            fadeOut = false;
	            // Rows start as the three chapter headers, and each chapter gets a sub-cursor
	            // sized to its branch.
	            skillRows = new int[9];
	            drawTrail = true;
	            transitionDone = false;
	            descHeight = 0;
	            descWidth = 0;
	            descRect = new int[5];
	            skillCursor = new Cursor();
	            skillSubCursors = new Cursor[3];
	            for (int p = 0; p < 3; p++) {
	                skillSubCursors[p] = new Cursor();
	                skillSubCursors[p].init(SkillTable.branches[p].length, 1);
	            }
	            skillCursor.init(3, 1);
	            showSkillDetail = false;
	            descVisible = false;
	            resetSkillSlots();
	            skillSubIndex = 0;
	            selectedIndex = 0;
	            resetDesc();
	            rectsSkill = getRects(262912);
	            // Snaps the trail cursor to (120, 72) before the first update moves it to a
	            // header.
	            moveWipe(120, 72, true);
	            break;
	        case 10: // Tasks
	            taskCursor = new Cursor();
	            // Tasks are listed in GameCore.activeTasks order. Each entry's [0] indexes
	            // ItemTable.entries, and the cursor stores the list index, which taskSlots and
	            // hoverIndex later hold.
	            taskCount = GameCore.activeTasks.size();
	            taskCursor.init(taskCount, 1);
	            int index = 0;
	            Enumeration e = GameCore.activeTasks.elements();
	            while (e.hasMoreElements()) {
	                int[] entry = (int[])e.nextElement();
	                int taskId = entry[0];
	                itemNames[index] = ItemTable.entries[taskId].name;
	                itemDescs[index] = ItemTable.entries[taskId].description;
	                taskCursor.add(index);
	                index++;
	            }
	            rectsTask = getRects(263168);
	            gridTopRow = 0;
	            taskSlots = new int[3];
	            for (int k = 0; k < 3; k++) {
	                taskSlots[k] = -1;
	            }
	            gridViewRow = 0;
	            // Both start at -1, so no row is highlighted and no description is shown until the
	            // first update reads the cursor.
	            selectedIndex = -1;
	            hoverIndex = -1;
	            fadeOut = false;
	            fadeIn = true;
	            transitionDone = false;
	            drawTrail = true;
	            resetScroll();
	            break;
	        case 11: // Shop
	            shopCursor = new Cursor();
	            shopCursor.init(6, 3);
	            rects = getRects(393216);
	            itemSprite = GameCore.animations[71];
	            itemAnim = new short[2];
	            // The grid is filled from Inventory.getShopItems for GameCore.shopId. The first
	            // cell's item is loaded so its description shows before any move.
	            shopItems = Inventory.getShopItems(GameCore.shopId);
	            for (int j = 0, count = shopItems.length; j < count; j++) {
	                shopCursor.add(shopItems[j].getId());
	            }
	            int firstId = shopCursor.getSelectedValue();
	            if (firstId != -1) {
	                shopSelected = Item.create(firstId);
	            }
	            if (shopSelected != null) {
	                selectedName = shopSelected.name;
	                selectedSubtitle = shopSelected.description;
	                selectedExtra = shopSelected.extraInfo();
	            }
	            itemGrid = new int[3][3];
	            for (int r = 0; r < 3; r++) {
	                for (int c = 0; c < 3; c++) {
	                    itemGrid[r][c] = -1;
	                }
	            }
	            gridViewRow = 0;
	            selectedIndex = 0;
	            gridRow = 0;
	            gridColumn = 0;
	            gridTopRow = 0;
	            fadeOut = false;
	            fadeIn = true;
	            transitionDone = false;
	            shopConfirm = false;
	            dialogOpen = false;
	            drawTrail = true;
	            textScroll = 0;
	            fadeTimer = 0;
	            textScrollDone = false;
	            break;
	        case 12: // 炼化店
	            forgeRects = getRects(forgeRectsId);
	            itemSprite = GameCore.animations[71];
	            itemAnim = new short[2];
	            fadeOut = false;
	            fadeIn = true;
	            transitionDone = false;
	            forgeDone = false;
	            dialogOpen = false;
	            drawTrail = true;
	            forgeConfirm = false;
	            forgeSlot = 0;
	            // All five slots start empty. inForge stays true until popMenu removes state 12.
	            forgeSlots = new int[5];
	            for (int k = 0; k < 5; k++) {
	                forgeSlots[k] = -1;
	            }
	            inForge = true;
	            resetScroll();
	            break;
	    }
	}

	/** Pop the current state without releasing its resources. */
	private static void popStackOnly() {
		// Used when a screen is left only to come back to it, so the popped state's references and
		// inForge stay as they are.
		prevMenuState = menuState;
		menuStackTop--;
		if (menuStackTop >= 0) {
			menuState = menuStack[menuStackTop];
			return;
		}
		menuState = -1;
		if (menuStackTop < -1) {
			menuStackTop = -1;
		}
	}

	/** Navigate to previous menu state (pops from stack). */
	public static void popMenu() {
		// Removes the top state, then releases what the left state set up, chosen by
		// prevMenuState. The new top state is not re-initialised.
		prevMenuState = menuState;
		menuStackTop--;

		if (menuStackTop >= 0) {
			menuState = menuStack[menuStackTop];
		} else {
			menuState = -1;
			if (menuStackTop < -1) {
				menuStackTop = -1;
			}
		}

		switch (prevMenuState) {
		case 0:
			break;
		case 1:
			rectsMainMenu = null;
			drawTrail = true;
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			loadRects = null;
			tipScroll = 0;
			break;
		case 5:
			drawTrail = false;
			break;
		case 6:
			rectsStatus = null;
			break;
		case 7:
			rectsEquip = null;
			break;
		case 8:
			rectsItem = null;
			itemSprite = null;
			break;
		case 9:
			break;
		case 10:
			rectsTask = null;
			break;
		case 11:
			itemSprite = null;
			break;
		case 12:
			// Clearing inForge ends picker mode for the item screen.
			inForge = false;
			break;
		}
	}

	/**
	 * Draw a full-screen panel with a title and scrolling text.
	 * @param g graphics context
	 * @param title title text
	 * @param text info text
	 */
	private static void drawInfoPanel(Graphics g, String title, String text) {
		// Fills the screen, then lays the text out in a box at (20, 40), 200 wide and 240 tall,
		// centred by anchor 17.
		GameCore.fillScreen(g, 0);
		g.setColor(0xFFFFFF);
		TextRenderer.drawString(g, title, 120, 10, 17, 16777215);
		int w = drawScrollText(g, text, scrollOffset, new int[]{0, 20, 40, 200, 240}, 17);
		// Text taller than 200 px scrolls up 2 px a frame. Once it is more than its height plus 25
		// px above its start, it restarts at 240; a height of 360 restarts when scrollOffset drops
		// below -385.
		if (w > 200) {
			scrollOffset -= 2;
			if (scrollOffset < -w - 10 - 15) {
				scrollOffset = 240;
			}
		}
		TextRenderer.drawString(g, "返回", 236, 316, 40, 16777215);
	}

	/** Restart the submenu cursor animation. */
	private static void restartCursorAnim() {
		// Zeroing the frame counters replays the highlight animation from its start, and clearing
		// cursorVisible switches back to the animated draw.
		cursorVisible = false;
		cursorAnim[0] = 0;
		cursorAnim[1] = 0;
	}

	/** Draw the equipment panel with the equipped items and options popup. */
	private static void drawEquipment(Graphics g) {
		if (fadeIn || fadeOut) {
			if (fadeIn && fadeInStep(143, 500L)) fadeIn = false;
			if (fadeOut && fadeOutStep(143, 500L)) { fadeOut = false; transitionDone = true; }
			g.setClip(14, 160 - slideOffset, 211, slideOffset << 1);
		}
		drawSpriteGroup(g, 262400);
		if (!fadeIn && !fadeOut && !transitionDone) {
			currentRect = rectsEquip[0];
			Gfx.drawOutlinedText(g, "装       备",
				currentRect[1] + currentRect[3] / 2,
				currentRect[2] + 3, 17, 16187296, 6697830);
			// The equip cursor sprite is drawn under rect 6, and its frame counter advances once
			// per frame.
			int cx = rectsEquip[6][1] + rectsEquip[6][3] / 2;
			int cy = rectsEquip[6][2] + rectsEquip[6][4];
			equipCursor.drawFrame(g, 0, equipAnim[0], cx, cy, true);
			equipCursor.advance((short)0, equipAnim);
			// Draw equipped items
			for (int i = 0; i < 4; i++) {
				// Equipment slots 0 to 3 draw in rects 1 to 4. The equipment id is also the
				// animation index passed to itemSprite.
				if (Player.current.equipment[i] != -1) {
					iconX = rectsEquip[i + 1][1] + rectsEquip[i + 1][3] / 2;
					iconY = rectsEquip[i + 1][2] + rectsEquip[i + 1][4] / 2;
					itemSprite.drawAnim(g, Player.current.equipment[i], itemAnim, iconX, iconY, false);
				}
			}
			// Item description text
			if (cursorItemId == -1 || selectedItem == null) {
				selectedItemText = null;
			} else {
				// Joins name, description and extra info with '&' and '$', so drawText breaks
				// after the name and colours the extra info.
				selectedItemText = selectedItem.name + "&" + selectedItem.description + "$" + selectedItem.extraInfo();
			}
			if (selectedItemText != null) {
				int lineHeight = drawScrollText(g, selectedItemText, textScroll, rectsEquip[5], 20);
				// Here the text scrolls 3 px a frame from entry, without waiting for
				// textScrollDone. It wraps to the box bottom once its whole height has passed.
				textScroll -= 3;
				if (textScroll < -lineHeight) {
					textScroll = rectsEquip[5][4];
				}
			}
			// Option popup
			if (showItemMenu) {
				drawSpriteGroup(g, 262401);
				for (int i = 0; i < 2; i++) {
					// The selected option uses sprite 262403, and the other uses 262402.
					if (useMenuIndex == i) {
						drawSpriteInRect(g, 262403, rectsOption[i]);
					} else {
						drawSpriteInRect(g, 262402, rectsOption[i]);
					}
					Gfx.drawOutlinedText(g, equipMenuLabels[i],
						rectsOption[i][1] + rectsOption[i][3] / 2,
						rectsOption[i][2] + 3, 17, 0, 16777215);
				}
			}
		}
		if (fadeIn || fadeOut) drawFadeBars(g);
	}

	/** Reset scroll timers for overlay panels. */
	private static void resetScroll() {
		// Called when the highlight changes, so new text starts at the top and waits ten updates
		// before scrolling.
		textScroll = 0;
		fadeTimer = 0;
		textScrollDone = false;
	}

	/** Reload the item grid cursor from the inventory. */
	private static void refreshItems() {
		// The cursor is set to 6 rows by 4 columns and refilled in Inventory.getItems order, so
		// the grid matches the inventory after a use, sale or discard.
		itemCursor.init(6, 4);
		inventoryItems = Inventory.getItems();
		for (int i = 0, count = inventoryItems.length; i < count; i++) {
			itemCursor.add(inventoryItems[i].getId());
		}
	}

	/** Clamp grid cursor into valid range and update itemGrid. */
	private static void clampGrid() {
		// Keeps the cursor inside a three-row window that moves one row when the cursor leaves it.
		// Example: gridRow 3 with gridTopRow 0 moves the window to 1, giving view row 2; at column
		// 1 the highlight rect is 2 × 4 + 1 + 1 = 10.
		if (gridRow > gridTopRow + 2) gridTopRow++;
		if (gridRow < gridTopRow) gridTopRow--;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 4; c++) {
				itemGrid[r][c] = itemCursor.get(gridTopRow + r, c);
			}
		}
		gridViewRow = gridRow - gridTopRow;
		moveWipeRect(rectsItem[gridViewRow * 4 + gridColumn + 1], false);
	}

	/** Find the selected item in the grid. */
	private static Item findSelectedItem() {
		Item found = null;
		// Matches by id against the inventory snapshot. If ids repeat the last match wins, and
		// null means an empty cell.
		for (int i = 0, count = inventoryItems.length; i < count; i++) {
			if (itemCursor.get(gridRow, gridColumn) == inventoryItems[i].id) {
				found = inventoryItems[i];
			}
		}
		return found;
	}

	// =====================================================
	// Draw panels
	// =====================================================

	/** Draw the item panel with item grid and use popup. */
	private static void drawInventory(Graphics g) {
		if (fadeIn || fadeOut) {
			if (fadeIn && fadeInStep(143, 500L)) fadeIn = false;
			if (fadeOut && fadeOutStep(143, 500L)) { fadeOut = false; transitionDone = true; }
			g.setClip(14, 160 - slideOffset, 211, slideOffset << 1);
		}
		drawSpriteGroup(g, 262656);
		if (!fadeIn && !fadeOut && !transitionDone) {
			currentRect = rectsItem[0];
			Gfx.drawOutlinedText(g, "物       品",
				currentRect[1] + currentRect[3] / 2,
				currentRect[2] + 3, 17, 16187296, 6697830);
			// Draw item grid
			int rows = itemGrid.length;
			for (int r = 0; r < rows; r++) {
				int cols = itemGrid[r].length;
				for (int c = 0; c < cols; c++) {
					// Cell rects are 1 to 12 in row-major order, four per row. Rect 13 is the
					// scroll bar, 14 the description box and 15 the money line.
					int idx = r * 4 + c;
					iconX = rectsItem[idx + 1][1] + rectsItem[idx + 1][3] / 2;
					iconY = rectsItem[idx + 1][2] + rectsItem[idx + 1][4] / 2;
					if (itemGrid[r][c] != -1) {
						int itemId = itemGrid[r][c];
						Equipment eq = null;
						for (int i = 0, count = inventoryItems.length; i < count; i++) {
							if (itemId == inventoryItems[i].id) {
								eq = inventoryItems[i];
							}
						}
						itemSprite.drawAnim(g, itemGrid[r][c], itemAnim, iconX, iconY, false);
						// Stack counts other than 1 are drawn beside the icon.
						if (eq.count != 1) {
							Gfx.drawOutlinedText(g, "x" + eq.count, iconX + 7, iconY + 2, 17, 16776960, 223);
						}
					}
				}
			}
			// Draw scroll indicator sprite
			drawScrollSprite(g, 6, gridRow, rectsItem[13]);
			// Scrolling description text
			int cursorValue = itemCursor.getSelectedValue();
			if (cursorValue != -1) {
				Item cursor = Item.create(cursorValue);
				selectedItemText = cursor.name + "&" + cursor.description + "$" + cursor.extraInfo();
			} else {
				selectedItemText = null;
			}
			if (selectedItemText != null) {
				int lineHeight = drawScrollText(g, selectedItemText, textScroll, rectsItem[14], 20);
				// Scrolling waits for textScrollDone, which updateMenu raises after ten updates.
				if (textScrollDone) {
					textScroll -= 3;
					if (textScroll < -lineHeight) {
						textScroll = rectsItem[14][4];
					}
				}
			}
			TextRenderer.drawString(g, "当前银两：" + Player.current.stats[12],
				rectsItem[15][1] + 7, rectsItem[15][2] + 6, 20, 0xFFFFFF);
			// Use/sell/drop menu
			if (showUseMenu) {
				drawSpriteGroup(g, 262658);
				for (int i = 0; i < 5; i++) {
					if (i == useMenuIndex) {
						drawSpriteInRect(g, 262660, rects[i]);
					} else {
						drawSpriteInRect(g, 262659, rects[i]);
					}
					TextRenderer.drawString(g, useMenuLabels[i],
						rects[i][1] + rects[i][3] / 2,
						rects[i][2] + 3, 17, 0);
				}
			}
		}
		// Dialogs are drawn above the panel but under the slide bars.
		if (dialogOpen) drawDialog(g);
		if (fadeIn || fadeOut) drawFadeBars(g);
	}

	/**
	 * Set the player reference (needed for other game systems).
	 */
	public static void setPlayer(Player player) {
		playerRef = player;
	}

	/** Raise the progress of the given skills in the current branch and apply their rewards. */
	public static void awardSkill(byte[] skillIds) {
		// skillBranch can change inside this loop. The remaining iterations then walk the branch it
		// now names.
		for (int i = 0; i < SkillTable.branches[skillBranch].length; i++) {
			// Each skill of the current branch named in skillIds gains one point per call until it
			// reaches 10. A skill already at 10 is skipped, so its reward below is applied only
			// once.
			for (int j = 0; j < skillIds.length; j++) {
				if (SkillTable.branches[skillBranch][i] == skillIds[j]
						&& skillProgress[SkillTable.branches[skillBranch][i]] < 10) {
					skillProgress[SkillTable.branches[skillBranch][i]]++;
					if (skillProgress[SkillTable.branches[skillBranch][i]] >= 10) {
						// Reward skill at max level
						skillProgress[SkillTable.branches[skillBranch][i]] = 10;
						switch (SkillTable.branches[skillBranch][i]) {
						case 1: Player.current.skills[0].power += 100; break;
						case 2: Player.current.bonus[8] += 30; break;
						case 3: Player.current.bonus[6] += 30; break;
						case 4: Player.current.bonus[7] += 50; break;
						case 5: Player.current.bonus[14] += 10; break;
						case 6: Player.current.skills[1].power += 200; break;
						case 7: Player.current.bonus[1] += 500; Player.current.bonus[3] += 250; break;
						case 8: Player.current.bonus[5] += 80; break;
						case 9:
							Player.current.bonus[5] += 100;
							Player.current.bonus[6] += 50;
							Player.current.bonus[8] += 50;
							break;
						}
					}
					// Check if all at max
					int total = SkillTable.branches[skillBranch].length;
					// filled adds up only skills at 10, so it reaches total × 10 only when every
					// skill is complete; a three-skill branch needs 30.
					int filled = 0;
					for (int k = 0; k < total; k++) {
						if (skillProgress[SkillTable.branches[skillBranch][k]] >= 10) {
							filled += skillProgress[SkillTable.branches[skillBranch][k]];
						}
					}
					// && short-circuits, so skillBranch advances only when every skill in the branch
					// is at 10, and it stops at 2. When it does advance, the else branch unlocks
					// the skills of the new branch. When the branch is incomplete, it re-unlocks
					// the current one.
					if (filled >= total * 10 && ++skillBranch > 2) {
						skillBranch = 2;
					} else {
						// Unlock the skills of the current branch
						int count = SkillTable.branches[skillBranch].length;
						for (int k = 0; k < count; k++) {
							skillUnlocked[SkillTable.branches[skillBranch][k]] = 1;
							// SkillTable ids are one above skill ids. Only skill id 6 is passed to
							// Player.learnSkill.
							learnedSkill = new SkillTable(SkillTable.branches[skillBranch][k] + 1);
							if (SkillTable.branches[skillBranch][k] == 6) {
								Player.current.learnSkill(learnedSkill);
							}
						}
					}
				}
			}
		}
	}

	/** Reset skill detail view state. */
	private static void resetDesc() {
		// Also zeroes Gfx's box offsets and fadeTimer, so the popup again waits ten updates before
		// it appears.
		Gfx.boxOffsetX = 0;
		Gfx.boxOffsetY = 0;
		fadeTimer = 0;
		hoverIndex = 0;
		descX = 0;
		descY = 0;
		descText = null;
		descVisible = false;
	}

	/** Reset skill slot values to defaults. */
	private static void resetSkillSlots() {
		for (int i = 0; i < 3; i++) {
			// Rows 0 to 2 become -2, -3 and -4, the three chapter headers, and the rest are left
			// empty.
			skillRows[i] = -i - 2;
		}
		for (int i = 3; i < 9; i++) {
			skillRows[i] = -1;
		}
	}

	/** Draw the skill/technique screen. */
	private static void drawSkills(Graphics g) {
		if (fadeIn || fadeOut) {
			if (fadeIn && fadeInStep(143, 500L)) fadeIn = false;
			if (fadeOut && fadeOutStep(143, 500L)) { fadeOut = false; transitionDone = true; }
			g.setClip(14, 160 - slideOffset, 211, slideOffset << 1);
		}
		drawSpriteGroup(g, 262912);
		currentRect = rectsSkill[0];
		Gfx.drawOutlinedText(g, "技        能",
			currentRect[1] + currentRect[3] / 2,
			currentRect[2] + 3, 17, 16187296, 6697830);
		currentRect = rectsSkill[2];
		Gfx.drawOutlinedText(g, "太极八卦谱",
			currentRect[1] + currentRect[3] / 2,
			currentRect[2] + 3, 17, 0, 16777215);
		// Draw skill list
		int rowX = rectsSkill[1][1];
		int rowY = rectsSkill[1][2];
		int count = skillRows.length;
		for (int i = 0; i < count; i++) {
			if (skillRows[i] == -2) {
				drawSprites(g, 262913, rowX, rowY);
				TextRenderer.drawString(g, "太极八卦谱第一章", rowX + 5, rowY + 5, 20, 0);
				// The popup position is captured while drawing, from the row that matches
				// hoverIndex.
				if (hoverIndex == i) { descX = rowX + 70; descY = rowY + 17; }
				rowY += 30;
			} else if (skillRows[i] == -3) {
				drawSprites(g, 262913, rowX, rowY);
				TextRenderer.drawString(g, "太极八卦谱第二章", rowX + 5, rowY + 5, 20, 0);
				if (hoverIndex == i) { descX = rowX + 70; descY = rowY + 17; }
				rowY += 30;
			} else if (skillRows[i] == -4) {
				drawSprites(g, 262913, rowX, rowY);
				TextRenderer.drawString(g, "太极八卦谱第三章", rowX + 5, rowY + 5, 20, 0);
				if (hoverIndex == i) { descX = rowX + 70; descY = rowY + 17; }
				rowY += 30;
			} else if (skillRows[i] != -1) {
				drawSprites(g, 262914, rowX + 5, rowY);
				if (skillUnlocked[skillRows[i]] == 1) {
					// Icons come in pairs per skill: 262915 + (id - 1) × 2 when unlocked and the
					// next id when not. Skill 3 uses 262919 or 262920.
					drawSprites(g, 262915 + (skillRows[i] - 1 << 1), rowX + 5, rowY);
				} else {
					drawSprites(g, 262915 + (skillRows[i] - 1 << 1) + 1, rowX + 5, rowY);
				}
				TextRenderer.drawString(g, SkillTable.nameOf(skillRows[i] + 1), rowX + 30, rowY, 20, 0);
				int progress = skillProgress[skillRows[i]];
				drawSprites(g, 589827, rowX + 27, rowY + 13);
				// The progress bar is 75 px for 10 points, so progress 4 fills 30 px.
				Gfx.fillRect(g, rowX + 29, rowY + 15, progress * 75 / 10, 6, 4701918);
				drawText(g, progress + "/10", rowX + 27 + 83, rowY + 13 + 4, 0);
				if (hoverIndex == i) { descX = rowX + 20; descY = rowY + 10; }
				rowY += 25;
			}
		}
		// Show description popup
		if (descVisible) {
			descRect[1] = descX; descRect[2] = descY;
			descRect[3] = descWidth; descRect[4] = descHeight;
			if (descText != null) {
				// The box shows only once descVisible is set and a description exists.
				Gfx.drawTextBox(g, descRect, -2142781730, descText);
			}
		}
		if (fadeIn || fadeOut) drawFadeBars(g);
	}

	/** Draw the tasks panel. */
	private static void drawTasks(Graphics g) {
		if (fadeIn || fadeOut) {
			if (fadeIn && fadeInStep(143, 500L)) fadeIn = false;
			if (fadeOut && fadeOutStep(143, 500L)) { fadeOut = false; transitionDone = true; }
			g.setClip(14, 160 - slideOffset, 211, slideOffset << 1);
		}
		drawSpriteGroup(g, 263168);
		if (!fadeIn && !fadeOut && !transitionDone) {
			currentRect = rectsTask[0];
			Gfx.drawOutlinedText(g, "任        务",
				currentRect[1] + currentRect[3] / 2,
				currentRect[2] + 2, 17, 16187296, 6697830);
			// Draw task slots
			int count = taskSlots.length;
			for (int i = 0; i < count; i++) {
				// The row under the cursor uses sprite 263171, and the other rows use 263170.
				if (gridViewRow == i) {
					drawSpriteInRect(g, 263171, rectsTask[i + 1]);
				} else {
					drawSpriteInRect(g, 263170, rectsTask[i + 1]);
				}
				if (taskSlots[i] != -1) {
					Gfx.drawOutlinedText(g, itemNames[taskSlots[i]],
						rectsTask[i + 1][1] + rectsTask[i + 1][3] / 2,
						rectsTask[i + 1][2] + 4, 17, 0xFFFFFF, 0);
				}
			}
			// The knob is placed by the cursor's row among all tasks. Rect 5 is the scroll bar,
			// and rect 4 is the description box.
			drawScrollSprite(g, taskCount, selectedIndex, rectsTask[5]);
			// Description
			if (hoverIndex != -1) {
				int lineHeight = drawScrollText(g, itemDescs[hoverIndex], textScroll, rectsTask[4], 20);
				if (textScrollDone) {
					textScroll -= 3;
					if (textScroll < -lineHeight) {
						textScroll = rectsTask[4][4];
					}
				}
			}
		}
		if (fadeIn || fadeOut) drawFadeBars(g);
	}

	/** Draw the shop panel with buy confirm dialog. */
	private static void drawShop(Graphics g) {
		if (fadeIn || fadeOut) {
			if (fadeIn && fadeInStep(143, 500L)) fadeIn = false;
			// Returning here skips the rest of the frame once the slide-out ends.
			if (fadeOut && fadeOutStep(143, 500L)) { fadeOut = false; transitionDone = true; return; }
			g.setClip(14, 160 - slideOffset, 211, slideOffset << 1);
		}
		drawSpriteGroup(g, 393216);
		if (!fadeIn && !fadeOut && !transitionDone) {
			currentRect = rects[0];
			Gfx.drawOutlinedText(g, "商        店",
				currentRect[1] + currentRect[3] / 2,
				currentRect[2] + 5, 17, 16187296, 6697830);
			// Draw item grid
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < 3; c++) {
					// Cells are rects 1 to 9 in row-major order, three per row. Rect 10 is the
					// description, 11 the scroll bar, 12 the price, and 13 and 14 the money line.
					currentRect = rects[r * 3 + 1 + c];
					if (itemGrid[r][c] >= 0) {
						itemSprite.drawAnim(g, itemGrid[r][c], itemAnim,
							currentRect[1] + currentRect[3] / 2,
							currentRect[2] + currentRect[4] / 2, false);
					}
				}
			}
			// Draw scroll indicator
			drawScrollSprite(g, 6, gridRow, rects[11]);
			// Description text
			String desc = null;
			if (selectedName != null && selectedSubtitle != null) {
				if (selectedExtra != null) {
					// Shop text is drawn at offset 0 and does not scroll; '$' colours the extra
					// info.
					desc = selectedName + "&" + selectedSubtitle + "&$" + selectedExtra;
				} else {
					desc = selectedName + "&" + selectedSubtitle;
				}
			}
			if (desc != null) {
				drawScrollText(g, desc, 0, rects[10], 20);
			}
			// Price
			if (shopSelected != null) {
				short price = shopSelected.getAttr(13, 0);
				drawStatusText(g, price + "", rects[12], 0, 0);
			}
			// Current silver
			TextRenderer.drawString(g, "当前剩余银两：", rects[13][1], rects[13][2], 20, 0);
			drawStatusText(g, Player.current.stats[12] + "", rects[14], 0, 1);
		}
		if (dialogOpen | shopConfirm) drawDialog(g);
		if (fadeIn || fadeOut) drawFadeBars(g);
	}

	/**
	 * Update logic for the forge screen (state 12).
	 * @return always 0
	 */
	private static int updateForge() {
		if (++fadeTimer > 10) {
			fadeTimer = 10;
			textScrollDone = true;
		}
		// Input is ignored while the panel slides.
		if (fadeIn || fadeOut) return 0;
		if (dialogOpen) {
			if (Input.isPressed(20608)) {
				dialogOpen = false;
			}
		} else if (transitionDone) {
			// forgeDone means the player chose an input slot. popStackOnly keeps inForge set, and
			// pushMenu(8) opens the item screen as a picker. Otherwise the forge closes back to
			// gameplay.
			if (forgeDone) {
				popStackOnly();
				pushMenu(8);
			} else {
				popMenu();
				GameCore.hero.busy = false;
				GameCore.setState((byte)4);
			}
		} else if (forgeConfirm) {
			// Try to match a forge recipe
			boolean allFilled = true;
			int i;
			for (i = 0; i < 4; i++) {
				if (forgeSlots[i] < 0) {
					allFilled = false;
					break;
				}
			}
			if (allFilled) {
				forgeSlots[4] = -1; // no match
				i = 0;
				// A recipe matches when each of its four inputs appears among the slots, in any
				// order. Example: slots {16, 8, 11, 10} match the first recipe and set the output
				// to 19. i counts recipes alongside m, so it indexes the matched recipe.
				for (int m = 0; m < forgeRecipes.length; m++) {
					boolean matched = true;
					byte[] matchCount = new byte[4];
					for (int j = 1; j < 5; j++) {
						for (int k = 0; k < 4; k++) {
							if (forgeRecipes[m][j] == forgeSlots[k]) {
								matchCount[j - 1] = 1;
							}
						}
					}
					for (int j = 0; j < matchCount.length; j++) {
						if (matchCount[j] == 0) {
							matched = false;
							break;
						}
					}
					if (matched) {
						forgeSlots[4] = forgeRecipes[i][0]; // output item id
						break;
					}
					i++;
				}
				if (forgeSlots[4] >= 0) {
					Item result = Item.create(forgeSlots[4]);
					// The cost is the output's attribute 13, paid from stats[12]. After paying,
					// the output is added, Inventory.adjust is called with 1 for each input id,
					// and the input slots are emptied.
					if (Player.current.stats[12] >= result.getAttr(13, 0)) {
						Player.current.stats[12] -= result.getAttr(13, 0);
						Inventory.add(result);
						for (int j = 0; j < 4; j++) {
							Inventory.adjust(forgeSlots[j], 1);
							forgeSlots[j] = -1;
						}
						forgeConfirm = false;
						showDialog("炼化成功！", "确定", "", -1);
						dialogOpen = true;
					} else {
						showDialog("金钱不足！", "确定", "", -1);
						dialogOpen = true;
						forgeConfirm = false;
						forgeSlots[4] = -1;
					}
				} else {
					showDialog("材料不足！", "确定", "", -1);
					forgeConfirm = false;
					dialogOpen = true;
				}
			} else {
				showDialog("材料不足！", "确定", "", -1);
				forgeConfirm = false;
				dialogOpen = true;
			}
		} else {
			// Slot moves form a fixed graph. Slot 4 links to each of 0 to 3. Slot 5 is reached
			// from 3 with mask 8 or from 2 with mask 2, and left with mask 1 to 2 or mask 4 to 3.
			// A key with no entry for the current slot does nothing.
			if (Input.isPressed(1)) {
				Input.clear();
				resetScroll();
				switch (forgeSlot) {
				case 3: forgeSlot = 4; break;
				case 4: forgeSlot = 0; break;
				case 5: forgeSlot = 2; break;
				}
			}
			if (Input.isPressed(4)) {
				Input.clear();
				resetScroll();
				switch (forgeSlot) {
				case 2: forgeSlot = 4; break;
				case 4: forgeSlot = 1; break;
				case 5: forgeSlot = 3; break;
				}
			}
			if (Input.isPressed(8)) {
				Input.clear();
				resetScroll();
				switch (forgeSlot) {
				case 1: forgeSlot = 4; break;
				case 3: forgeSlot = 5; break;
				case 4: forgeSlot = 2; break;
				}
			}
			if (Input.isPressed(2)) {
				Input.clear();
				resetScroll();
				switch (forgeSlot) {
				case 0: forgeSlot = 4; break;
				case 2: forgeSlot = 5; break;
				case 4: forgeSlot = 3; break;
				}
			}
			if (Input.isPressed(20608)) {
				Input.clear();
				resetScroll();
				// Accepting on the button forges on the next update. On slots 0 to 3 it leaves to
				// pick an item, and on the output slot it does nothing.
				if (forgeSlot == 5) {
					forgeConfirm = true;
				} else if (forgeSlot != 4) {
					forgeDone = true;
					fadeOut = true;
					drawTrail = false;
				}
			}
			if (Input.isPressed(40960)) {
				Input.clear();
				resetScroll();
				fadeOut = true;
				drawTrail = false;
			}
			// Slot n highlights rect n + 1, since rect 0 is the title.
			moveWipeRect(forgeRects[forgeSlot + 1], false);
		}
		return 0;
	}

	/** Draw the forge shop panel. */
	private static void drawForge(Graphics g) {
		if (fadeIn || fadeOut) {
			if (fadeIn && fadeInStep(143, 500L)) fadeIn = false;
			if (fadeOut && fadeOutStep(143, 500L)) { fadeOut = false; transitionDone = true; }
			g.setClip(14, 160 - slideOffset, 211, slideOffset << 1);
		}
		drawSpriteGroup(g, forgeRectsId);
		if (!fadeIn && !fadeOut && !transitionDone) {
			currentRect = forgeRects[0];
			Gfx.drawOutlinedText(g, "炼  化  店",
				currentRect[1] + currentRect[3] / 2,
				currentRect[2] + 4, 17, 16187296, 6697830);
			// Draw forge slots
			for (int i = 0; i < 5; i++) {
				// Slots 0 to 4 draw in rects 1 to 5. The highlighted slot's item is described in
				// rect 7, and money is shown in rect 8.
				if (forgeSlots[i] >= 0) {
					iconX = forgeRects[i + 1][1] + forgeRects[i + 1][3] / 2;
					iconY = forgeRects[i + 1][2] + forgeRects[i + 1][4] / 2;
					itemSprite.drawAnim(g, forgeSlots[i], itemAnim, iconX, iconY, false);
				}
			}
			int cursorItem = -1;
			Gfx.drawOutlinedText(g, "炼化", forgeRects[6][1] + 10, forgeRects[6][2] + 5, 20, 0, 16777215);
			// The button (slot 5) holds no item, so nothing is described for it.
			if (forgeSlot < 5) {
				cursorItem = forgeSlots[forgeSlot];
			}
			String desc = null;
			if (cursorItem != -1) {
				forgeSelected = Item.create(cursorItem);
				desc = forgeSelected.name + "&" + forgeSelected.description + "$" + forgeSelected.extraInfo();
			}
			if (desc != null) {
				int lineHeight = drawScrollText(g, desc, textScroll, forgeRects[7], 20);
				if (textScrollDone) {
					textScroll -= 3;
					if (textScroll < -lineHeight) {
						textScroll = forgeRects[7][4];
					}
				}
			}
			TextRenderer.drawString(g, "当前银两：", forgeRects[8][1] + 10, forgeRects[8][2] + 2, 20, 0);
			drawText(g, Player.current.stats[12] + "", forgeRects[8][1] + 74, forgeRects[8][2] + 7, 0);
			TextRenderer.drawString(g, "炼化所需：", 40, 173, 20, 0);
			drawText(g, "1000", 45, 192, 0);
		}
		if (dialogOpen) drawDialog(g);
		if (fadeIn || fadeOut) drawFadeBars(g);
	}

	// Public utility accessors
	/** Draw a sprite group, optionally with a mark below its third rect */
	public static final void drawSpriteGroupAt(Graphics g, int groupId, int highlight) {
		// When highlight is non-negative, the group must have at least three rects.
		drawSpriteGroup(g, groupId);
		int[][] rects = getRects(groupId);
		if (highlight >= 0) {
			GameCore.drawMark(g, highlight, rects[2][1], rects[2][2] + rects[2][4]);
		}
	}

	/** Get a rect from a sprite group at the given type index */
	public static final int[] getGroupRect(int groupId, int type) {
		int[][] rects = getRects(groupId);
		// Types 0 and 3 both give rect 0, and any other type returns null.
		switch (type) {
		case 0: return rects[0];
		case 1: return rects[1];
		case 2: return rects[2];
		case 3: return rects[0];
		}
		return null;
	}

	/** Get the second and third rects of group 525056 in a three-slot array */
	public static final int[][] getRectsSet() {
		// result[2] is left null.
		int[][] result = new int[3][];
		int[][] all = getRects(525056);
		result[0] = all[1];
		result[1] = all[2];
		return result;
	}

	/** Draw the pause menu screen */
	private static void drawPauseMenu(Graphics g) {
		if (fadeIn || fadeOut) {
			if (fadeIn && fadeInStep(143, 500L)) fadeIn = false;
			if (fadeOut && fadeOutStep(143, 500L)) {
				fadeOut = false;
				transitionDone = true;
			}
			g.setClip(14, 160 - slideOffset, 211, slideOffset << 1);
		}

		drawSpriteGroup(g, 327680);
		// The highlighted entry is drawn in red and pulls the trail cursor to its rect. The sound
		// label follows Settings.isEnabled every frame.
		for (int i = 0; i < pauseMenuItems.length; i++) {
			int color;
			if (i == pauseIndex) {
				moveWipeRect(rects[i], false);
				color = 0xFF0000;
			} else {
				color = 0;
			}
			currentRect = rects[i];
			String label = pauseMenuItems[i];
			if (i == 2) {
				label = Settings.isEnabled() ? "声音 开" : "声音 关";
			}
			drawSpriteInRect(g, 327681, currentRect);
			// Text is centred horizontally and placed (height - 15) / 2 below the rect top, which
			// centres a 15 px line.
			TextRenderer.drawString(g, label,
				currentRect[1] + currentRect[3] / 2,
				currentRect[2] + (currentRect[4] - 15) / 2,
				17, color);
		}

		// Draw help overlay if toggled
		if (showHelp) {
			drawInfoPanel(g, "帮助", "【基本操作】&移动:&  导向键或者数字键2/4/6/8&攻击:&  导向键中间键或数字键5&主动技能:&数字键1/3 &挑起：数字键0 &空中连击：&数字键0+5&冲刺：&双击导向键左右或4/6键&其它&  左软键确认，右软键取消。&游戏中左软键调出系统菜单，&右软键调出游戏菜单。");
		}

		// Draw confirm return panel
		if (showMainConfirm) {
			GameCore.fillScreen(g, 4710078);
			TextRenderer.drawString(g, "确认返回主菜单吗？",
				120, 160, 65, 0);
			TextRenderer.drawString(g, "确定", 0, 320, 36, 0);
			TextRenderer.drawString(g, "返回", 240, 320, 40, 0);
		}

		if (fadeIn || fadeOut) drawFadeBars(g);
	}

	/** Calculate slide step. Returns true when animation is complete. */
	private static boolean fadeInStep(int distance, long elapsed) {
		// Opens in steps of distance / 7 and finishes once the next step reaches distance - 15.
		// For 143 the step is 20, the offsets run 20, 40, …, 120, and the seventh call sets 143
		// and returns true. While running, the opening is never below 19 px.
		int step = distance / 7;
		if (++slideStep * step >= distance - 15) {
			slideOffset = distance;
			slideStep = 0;
			return true;
		}
		slideOffset = slideStep * step;
		if (slideOffset <= 19) slideOffset = 19;
		return false;
	}

	/** Calculate slide-out step. Returns true when animation is complete. */
	private static boolean fadeOutStep(int distance, long elapsed) {
		// Mirrors fadeInStep: for 143 the offsets run 123, 103, …, 23, then drop to 0 on the
		// seventh call.
		int step = distance / 7;
		if (++slideStep * step >= distance - 15) {
			slideOffset = 0;
			slideStep = 0;
			return true;
		}
		slideOffset = distance - slideStep * step;
		return false;
	}

	/** Draw top and bottom fade bars for slide transitions. */
	private static void drawFadeBars(Graphics g) {
		// The bars sit on the edges of the clipped band, at 160 ± slideOffset, so they move with
		// the opening.
		drawSprites(g, 589824, 120, 160 + slideOffset);
		drawSprites(g, 589825, 120, 160 - slideOffset - 1);
	}

	/**
	 * Draw a modal dialog box with title, optional OK/CANCEL buttons.
	 * @return true if dialog timed out, false while waiting
	 */
	private static boolean drawDialog(Graphics g) {
		// The title is centred 7 px above the middle of rect 0. The accept label is placed at that
		// rect's bottom-left corner and the cancel label at its bottom-right.
		drawSpriteGroup(g, 524544);
		int[][] dialogRects = getRects(524544);
		currentRect = dialogRects[0];
		Gfx.drawOutlinedText(g, dialogTitle,
			currentRect[1] + currentRect[3] / 2,
			currentRect[2] + currentRect[4] / 2 - 7,
			17, 16777215, 0);
		if (dialogOk != null) {
			Gfx.drawOutlinedText(g, dialogOk, currentRect[1], currentRect[2] + currentRect[4],
				36, 16777215, 0);
		}
		if (dialogCancel != null) {
			Gfx.drawOutlinedText(g, dialogCancel, currentRect[1] + currentRect[3],
				currentRect[2] + currentRect[4],
				40, 16777215, 0);
		}
		// A negative timeout never expires. Otherwise dialogElapsed counts draws, and true is
		// returned once it exceeds the timeout.
		if (dialogTimeout < 0) {
			return false;
		}
		return dialogElapsed++ > dialogTimeout;
	}

	/** Open a dialog with the given title and buttons; it never times out. */
	private static void showDialog(String title, String okText, String cancelText, int timeout) {
		dialogTitle = title;
		dialogTimeout = -1;
		dialogElapsed = 0;
		dialogOk = okText;
		dialogCancel = cancelText;
	}

	/** Draw text using a bitmap font. */
	public static final void drawText(Graphics g, String text, int x, int y, int style) {
		// Each character is looked up in glyphChars, and its sprite id is a per-style base plus
		// that index. Style 0's base 590336 is group 9, set 2, so '7' is tile 7. Styles 3 and 4
		// share the bases of styles 1 and 2.
		int length = text.length();
		int cx = x;
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			int glyphIndex = -1;
			for (int j = 0; j < glyphChars.length; j++) {
				if (ch == glyphChars[j]) {
					switch (style) {
					case 0: glyphIndex = 590336 + j; break;
					case 1: glyphIndex = 590592 + j; break;
					case 2: glyphIndex = 590848 + j; break;
					case 3: glyphIndex = 590592 + j; break;
					case 4: glyphIndex = 590848 + j; break;
					case 5: glyphIndex = 591104 + j; break;
					case 6: glyphIndex = 591360 + j; break;
					case 7: glyphIndex = 591616 + j; break;
					}
				}
			}
			if (glyphIndex >= 0) {
				drawSprites(g, glyphIndex, cx, y);
			} else {
				// Characters with no glyph fall back to the device font in red, with anchor 17.
				// This leaves g's colour set to red.
				g.setColor(0xFF0000);
				g.drawChar(ch, cx, y, 17);
			}
			// Every character advances by the style's fixed width, so "12/3" in style 0 spans 4 ×
			// 6 = 24 px.
			cx += glyphWidths[style][0];
		}
	}

	/** Draw bitmap digits centred in a rect, or aligned to the current rect. */
	private static void drawStatusText(Graphics g, String text, int[] rect, int type, int pos) {
		int length = text.length();
		// Example: a rect 60 wide with 3 digits 6 px wide starts (60 - 18) / 2 = 21 px in.
		int y = rect[2] + (rect[4] - glyphWidths[0][1]) / 2 + 3;
		int x = rect[1] + (rect[3] - length * glyphWidths[0][0]) / 2;
		// pos 0 keeps the centred x. pos 1 aligns to currentRect's left edge and pos 2 to its
		// right edge, so those callers set currentRect first. The y always comes from rect: the 7
		// px digit height is centred and moved 3 px down, so a rect at y 100, 20 tall, gives 109.
		switch (pos) {
		case 1: x = currentRect[1]; break;
		case 2: x = currentRect[1] + currentRect[3] - length * glyphWidths[0][0]; break;
		}
		drawText(g, text, x, y, 0);
	}

	/** Move wipe cursor to target rect center. */
	private static void moveWipeRect(int[] rect, boolean immediate) {
		// The target is the rect centre, moved 5 px down.
		moveWipe(rect[1] + rect[3] / 2, rect[2] + rect[4] / 2 + 5, immediate);
	}

	/** Move wipe cursor to target point. */
	private static void moveWipe(int x, int y, boolean immediate) {
		// The early return compares against the current position, not the target.
		if (wipeX == x && wipeY == y) return;
		if (immediate) { // true = set directly (no animation)
			wipeTargetX = x; wipeX = x;
			wipeTargetY = y; wipeY = y;
			// Snapping also fills the trail with the new point, so no streak is drawn.
			for (int i = 0; i < trail.length; i++) {
				trail[i][0] = wipeX;
				trail[i][1] = wipeY;
			}
		} else {
			wipeTargetX = x;
			wipeTargetY = y;
			// An animated move only records a direction and a 30 px step; drawTrailCursor applies
			// it each frame.
			wipeAngle = Gfx.angle(wipeTargetX - wipeX, wipeTargetY - wipeY);
			wipeStepX = Gfx.stepX(30, wipeAngle);
			wipeStepY = Gfx.stepY(30, wipeAngle);
		}
	}

	/** Draw cursor trail effect. */
	private static void drawTrailCursor(Graphics g) {
		if (!drawTrail) return;
		// The oldest copy is drawn first so newer ones overlap it, and sprite 590080 + i gives
		// each age its own look.
		for (int i = trail.length - 1; i >= 0; i--) {
			drawSprites(g, 590080 + i, trail[i][0], trail[i][1]);
		}
		// Within one step of the target the cursor snaps there. Farther away, it moves a full 30
		// px step in the direction set by moveWipe.
		int dist = Gfx.distance(wipeTargetX - wipeX, wipeTargetY - wipeY);
		if (dist <= 0) {
			// Arrived
		} else if (dist <= 30) {
			wipeX = wipeTargetX;
			wipeY = wipeTargetY;
		} else {
			wipeX += wipeStepX;
			wipeY += wipeStepY;
		}
		// Shifts positions back one slot and records the current one, so the trail lags the cursor
		// by up to three frames.
		for (int i = trail.length - 1; i >= 0; i--) {
			if (i - 1 >= 0) {
				trail[i][0] = trail[i - 1][0];
				trail[i][1] = trail[i - 1][1];
			}
		}
		trail[0][0] = wipeX;
		trail[0][1] = wipeY;
	}
}
