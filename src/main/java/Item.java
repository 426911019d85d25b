/**
 * An item of the item table. Types: 0 forging material (can be forged, not used), 1 equipment
 * (using it wears it), 3 medicine (can go on the * and # keys).
 */
public class Item extends Equipment {

	private static final String[] NAMES = {
		"小还丹", "大还丹", "清心散", "玉露丸", "木棍", "布衣", "草鞋", "护身符",
		"铁矿石", "兽皮", "灵木", "玄铁", "妖丹", "蛇胆", "虎骨", "寒玉", "精钢", "火晶", "龙鳞",
		"乌金棍", "金丝甲", "踏云靴", "太极玉佩"
	};
	private static final String[] DESCS = {
		"恢复少量生命。", "恢复大量生命。", "恢复少量内力。", "恢复大量内力。",
		"寻常的木棍。", "粗布缝成的衣服。", "草编的鞋子。", "保平安的符。",
		"含铁的矿石。", "野兽的皮。", "有灵气的木头。", "沉重的黑铁。", "妖怪的内丹。", "毒蛇的胆。",
		"猛虎的骨头。", "冰冷的玉石。", "百炼的钢。", "火山中的晶石。", "龙的鳞片。",
		"乌金打造的长棍。", "金丝织成的软甲。", "轻如云的靴子。", "刻有太极的玉佩。"
	};
	/**
	 * Per id: the type, then pairs of attribute index and value: 0 equipment slot, 1 max HP,
	 * 2 HP, 3 max MP, 4 MP, 5-8 the four attributes, 13 price.
	 */
	private static final short[][] DATA = {
		{3, 2, 100, 13, 40}, {3, 2, 300, 13, 120}, {3, 4, 50, 13, 40}, {3, 4, 150, 13, 120},
		{1, 0, 0, 5, 10, 13, 100}, {1, 0, 1, 6, 8, 13, 100}, {1, 0, 2, 7, 5, 13, 80},
		{1, 0, 3, 8, 5, 13, 80},
		{0, 13, 20}, {0, 13, 20}, {0, 13, 30}, {0, 13, 40}, {0, 13, 60}, {0, 13, 30}, {0, 13, 40},
		{0, 13, 50}, {0, 13, 40}, {0, 13, 60}, {0, 13, 80},
		{1, 0, 0, 5, 60, 13, 1000}, {1, 0, 1, 6, 50, 13, 1000}, {1, 0, 2, 7, 40, 13, 1000},
		{1, 0, 3, 8, 40, 13, 1000}
	};
	private static final String[] ATTR_NAMES = {
		null, "生命上限", "生命", "内力上限", "内力", "攻击", "防御", "身法", "根骨"
	};

	public String name;
	public String description;

	public static Item create(int id) {
		Item item = new Item();
		item.id = id;
		item.name = NAMES[id];
		item.description = DESCS[id];
		return item;
	}

	public int getType() {
		return DATA[id][0];
	}

	/** The value of an attribute, or def when the item has none. */
	public short getAttr(int index, int def) {
		short[] data = DATA[id];
		for (int i = 1; i < data.length; i += 2) {
			if (data[i] == index) return data[i + 1];
		}
		return (short)def;
	}

	/** The item's effects as text, one per line. */
	public String extraInfo() {
		if (getType() == 0) return "可用于炼化";
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < ATTR_NAMES.length; i++) {
			int v = getAttr(i, 0);
			if (v != 0) {
				if (sb.length() > 0) sb.append('&');
				sb.append(ATTR_NAMES[i]).append('+').append(v);
			}
		}
		return sb.toString();
	}
}
