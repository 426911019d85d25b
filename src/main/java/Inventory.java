import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** The player's items, one stack per id, the * and # quick keys, and the shops' goods. */
public final class Inventory {

	public static Item starSlot;
	public static Item hashSlot;

	private static final Vector items = new Vector();
	/** The goods of each shop, by GameCore.shopId. */
	private static final int[][] SHOPS = {
		{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}
	};

	/** Empty the inventory and the quick keys. */
	public static void clear() {
		items.removeAllElements();
		starSlot = null;
		hashSlot = null;
	}

	/** Add an item to the stack of its id, or as a new stack. */
	public static void add(Item item) {
		Item stack = find(item.id);
		if (stack != null) {
			stack.count += item.count;
		} else {
			items.addElement(item);
		}
	}

	/**
	 * Take n items of this id when n is positive, the whole stack when it is negative. A stack
	 * that is gone leaves the quick keys; a stack taken whole keeps its count.
	 */
	public static void adjust(int id, int n) {
		Item stack = find(id);
		if (stack == null) return;
		if (n > 0 && stack.count > n) {
			stack.count -= n;
			return;
		}
		if (n > 0) stack.count = 0;
		items.removeElement(stack);
		if (starSlot == stack) starSlot = null;
		if (hashSlot == stack) hashSlot = null;
	}

	public static Item[] getItems() {
		Item[] list = new Item[items.size()];
		items.copyInto(list);
		return list;
	}

	public static Equipment[] getShopItems(int shopId) {
		Equipment[] list = new Equipment[SHOPS[shopId].length];
		for (int i = 0; i < list.length; i++) {
			list[i] = Item.create(SHOPS[shopId][i]);
		}
		return list;
	}

	private static Item find(int id) {
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item)items.elementAt(i);
			if (item.id == id) return item;
		}
		return null;
	}

	static void write(DataOutputStream out) throws IOException {
		out.writeByte(items.size());
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item)items.elementAt(i);
			out.writeByte(item.id);
			out.writeInt(item.count);
		}
		out.writeByte(starSlot == null ? -1 : starSlot.id);
		out.writeByte(hashSlot == null ? -1 : hashSlot.id);
	}

	static void read(DataInputStream in) throws IOException {
		clear();
		for (int n = in.readByte(); n > 0; n--) {
			Item item = Item.create(in.readByte());
			item.count = in.readInt();
			items.addElement(item);
		}
		starSlot = find(in.readByte());
		hashSlot = find(in.readByte());
	}
}
