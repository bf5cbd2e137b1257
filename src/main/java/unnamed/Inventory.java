package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The items a creature carries.
 */
public class Inventory {

	private Vector items = new Vector();

	public Inventory(Creature2 owner) {
	}

	public Inventory(Creature2 owner, SaveReader in) throws IOException {
		for (int n = in.readInt(); n > 0; n--) {
			this.items.addElement(new Item(in));
		}
	}

	public void save(SaveReader out) throws IOException {
		out.writeInt(this.items.size());
		for (int i = 0; i < this.items.size(); i++) {
			((Item) this.items.elementAt(i)).save(out);
		}
	}

	/**
	 * Adds the item to a stack it fits, or on its own.
	 * @return the carried item it ended up in
	 */
	public Item addItem(Item item) {
		for (int i = 0; i < this.items.size(); i++) {
			Item carried = (Item) this.items.elementAt(i);
			if (carried != item && carried.canStackWith(item)) {
				carried.addEnergy(item.getEnergy());
				return carried;
			}
		}
		if (!this.items.contains(item)) {
			this.items.addElement(item);
		}
		return item;
	}

	/**
	 * Takes count off the stack; a stack left empty is no longer carried.
	 * @return the items taken, as one new item
	 */
	public Item splitItem(Item item, int count) {
		count = Math.min(count, item.getEnergy());
		Item part = (Item) item.copy();
		part.setEnergy(count);
		if (item.addEnergy(-count) <= 0) {
			this.items.removeElement(item);
		}
		return part;
	}

	public Item findByTemplate(int templateNumber) {
		for (int i = 0; i < this.items.size(); i++) {
			Item item = (Item) this.items.elementAt(i);
			if (item.getTemplateIndex() == templateNumber) {
				return item;
			}
		}
		return null;
	}

	public int getTotalWeight() {
		int weight = 0;
		for (int i = 0; i < this.items.size(); i++) {
			weight += ((Item) this.items.elementAt(i)).getWeight();
		}
		return weight;
	}

	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	public Item removeFirst() {
		Item item = (Item) this.items.firstElement();
		this.items.removeElementAt(0);
		return item;
	}

	public Enumeration getItems() {
		return this.items.elements();
	}

	public boolean contains(Entity e) {
		return this.items.contains(e);
	}
}
