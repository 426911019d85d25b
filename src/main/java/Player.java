import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's character. stats: 1 max HP, 2 HP, 3 max MP, 4 MP, 5-8 the four attributes,
 * 9 level, 10 exp, 11 next-level exp, 12 silver, 14 critical rate, 15 this level's exp base.
 * bonus holds the skill rewards on the same indices; applyBonus adds them to stats.
 */
public final class Player {

	public static Player current;
	/** Which portrait the in-game bar shows. */
	public static int portrait;

	/** A new game's starting stats. */
	private static final int[] START = {0, 500, 500, 200, 200, 30, 20, 15, 10, 1, 0, 100, 1500, 0, 0, 0};

	public int[] stats = new int[16];
	public int[] bonus = new int[16];
	private int[] applied = new int[16];
	/** skills[0] and skills[1] are the two active skills. */
	public SkillTable[] skills = new SkillTable[2];
	/** Item ids worn in the four slots, -1 when empty. */
	public int[] equipment = {-1, -1, -1, -1};
	/** The hero is held while a shop or the forge is open. */
	public boolean busy;

	public Player() {
		System.arraycopy(START, 0, stats, 0, START.length);
	}

	/** Wear equipment (the item worn in its slot goes back to the inventory), or take medicine. */
	public void useItem(Item item) {
		if (item.getType() == 1) {
			int slot = item.getAttr(0, 0);
			if (equipment[slot] != -1) {
				Inventory.add(Item.create(equipment[slot]));
				unequip(equipment[slot]);
			}
			equipment[slot] = item.id;
			addAttributes(item, 1);
		} else {
			stats[2] = Math.min(stats[1], stats[2] + item.getAttr(2, 0));
			stats[4] = Math.min(stats[3], stats[4] + item.getAttr(4, 0));
		}
	}

	/** Take off the worn item with this id. */
	public void unequip(int id) {
		for (int i = 0; i < equipment.length; i++) {
			if (equipment[i] == id) {
				equipment[i] = -1;
				addAttributes(Item.create(id), -1);
				return;
			}
		}
	}

	private void addAttributes(Item item, int sign) {
		for (int i = 5; i <= 8; i++) {
			stats[i] += sign * item.getAttr(i, 0);
		}
	}

	public void addMoney(int n) {
		stats[12] += n;
	}

	/** Put a skill in the first free active slot. */
	public void learnSkill(SkillTable skill) {
		for (int i = 0; i < skills.length; i++) {
			if (skills[i] != null && skills[i].getSkill() == skill.getSkill()) return;
			if (skills[i] == null) {
				skills[i] = skill;
				return;
			}
		}
	}

	/** Add the bonuses given since the last call to the stats. */
	public void applyBonus() {
		for (int i = 0; i < bonus.length; i++) {
			stats[i] += bonus[i] - applied[i];
			applied[i] = bonus[i];
		}
	}

	void write(DataOutputStream out) throws IOException {
		for (int i = 0; i < 16; i++) {
			out.writeInt(stats[i]);
			out.writeInt(bonus[i]);
			out.writeInt(applied[i]);
		}
		for (int i = 0; i < 4; i++) out.writeByte(equipment[i]);
		for (int i = 0; i < 2; i++) {
			out.writeByte(skills[i] == null ? -1 : skills[i].getSkill());
			out.writeInt(skills[i] == null ? 0 : skills[i].power);
		}
	}

	void read(DataInputStream in) throws IOException {
		for (int i = 0; i < 16; i++) {
			stats[i] = in.readInt();
			bonus[i] = in.readInt();
			applied[i] = in.readInt();
		}
		for (int i = 0; i < 4; i++) equipment[i] = in.readByte();
		for (int i = 0; i < 2; i++) {
			int skill = in.readByte();
			int power = in.readInt();
			if (skill >= 0) {
				skills[i] = new SkillTable(skill + 1);
				skills[i].power = power;
			}
		}
	}
}
