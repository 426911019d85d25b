/** A stack of goods of one id, as inventories and shop lists hold them. */
public class Equipment {

	public int id;
	public int count = 1;

	public int getId() {
		return id;
	}
}
