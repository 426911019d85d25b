/**
 * A skill of the skill table, made from its skill id + 1. Skills 1 and 6 are the two active
 * skills.
 */
public final class SkillTable {

	/** The skill ids of the three chapters, in the order they are learned. */
	public static final int[][] branches = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}};

	private static final String[] NAMES = {
		"", "太极拳", "两仪心法", "四象步", "八卦掌", "乾坤诀", "太极剑", "无极功", "周天运转", "太极归元"
	};
	private static final String[] DESCS = {
		"", "主动技能，按1键施展，消耗内力打出一记重拳。练满后威力+100。", "练满后根骨+30。", "练满后防御+30。",
		"练满后身法+50。", "练满后暴击+10。", "主动技能，按3键施展，消耗内力挥出剑气。练满后威力+200。",
		"练满后生命上限+500，内力上限+250。", "练满后攻击+80。", "练满后攻击+100，防御+50，根骨+50。"
	};
	/** Per skill id: its MP cost and starting power. */
	private static final short[][] DATA = {
		{0, 0}, {20, 100}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {40, 300}, {0, 0}, {0, 0}, {0, 0}
	};

	public int power;
	private final int skill;

	public SkillTable(int n) {
		skill = n - 1;
		power = DATA[skill][1];
	}

	public static String nameOf(int n) {
		return NAMES[n - 1];
	}

	public String getDescription() {
		return DESCS[skill];
	}

	/** Attribute 3 is the MP cost; any other index gives def. */
	public short getAttr(int index, int def) {
		return index == 3 ? DATA[skill][0] : (short)def;
	}

	/** The skill id this entry was made for. */
	public int getSkill() {
		return skill;
	}
}
