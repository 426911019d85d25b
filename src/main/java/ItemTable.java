/** The task table: the texts of the tasks the task screen lists. */
public final class ItemTable {

	public static final ItemTable[] entries = {
		new ItemTable("初入江湖", "到商店看看，备些丹药。"),
		new ItemTable("炼化神兵", "收集四种炼化物品，请炼化师炼出一件装备。"),
		new ItemTable("勤学苦练", "多用技能，把太极八卦谱第一章练满。"),
		new ItemTable("保存进度", "找到保存点，把游戏保存下来。"),
		new ItemTable("除魔卫道", "击败山中作乱的妖魔。")
	};

	public final String name;
	public final String description;

	private ItemTable(String name, String description) {
		this.name = name;
		this.description = description;
	}
}
