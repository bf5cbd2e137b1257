package unnamed;

import java.io.IOException;
import java.util.Vector;
import java.util.Enumeration;

/**
 * The items a creature has equipped, by slot: 0 weapon, 1 shield, 2 helmet, 3 to 5 the ability
 * items, 8 launcher, 9 missiles, 12 amulet, 13 ring, 14 armour. Equipping adds the item's stats to
 * the wearer and an ability item's spells to the wearer's own; removing takes them off again.
 */
public class ItemRules {

	/** The slot of each item type, -1 where the type is not equipped. */
	private static final int[] SLOT_OF_TYPE = { -1, -1, -1, -1, -1, -1, -1, -1,
		9, 0, 0, 1, 12, 13, 14, 2, 8, -1, -1, -1, -1, 3, 4, 5, -1 };

	private Creature2 owner;
	private Item[] slots = new Item[15];

	public ItemRules(Creature2 owner) {
		this.owner = owner;
	}

	/**
	 * Reads which carried items are equipped; the wearer's stats were saved with them.
	 */
	public ItemRules(Creature2 owner, SaveReader in) throws IOException {
		this.owner = owner;
		for (int slot = 0; slot < this.slots.length; slot++) {
			int serial = in.readInt();
			for (Enumeration e = owner.getInventory().getItems(); e.hasMoreElements(); ) {
				Item item = (Item) e.nextElement();
				if (item.getSerial() == serial) {
					this.slots[slot] = item;
				}
			}
		}
	}

	public void save(SaveReader out) throws IOException {
		for (int slot = 0; slot < this.slots.length; slot++) {
			out.writeInt(this.slots[slot] == null ? -1 : this.slots[slot].getSerial());
		}
	}

	public Enumeration getItems() {
		Vector items = new Vector();
		for (int slot = 0; slot < this.slots.length; slot++) {
			if (this.slots[slot] != null) {
				items.addElement(this.slots[slot]);
			}
		}
		return items.elements();
	}

	public boolean contains(Item item) {
		return slotOf(item) >= 0;
	}

	private int slotOf(Item item) {
		for (int slot = 0; slot < this.slots.length; slot++) {
			if (this.slots[slot] == item) {
				return slot;
			}
		}
		return -1;
	}

	/**
	 * @return true if the item was equipped
	 */
	public boolean remove(Item item) {
		int slot = slotOf(item);
		if (slot < 0) {
			return false;
		}
		this.slots[slot] = null;
		this.owner.subtractStatsOf(item);
		Effect[] given = item.getSpells(ActionCost.CAST);
		Effect[] own = this.owner.getSpells(ActionCost.CAST);
		if (isAbilityItem(item) && given != null && own != null) {
			Vector left = new Vector();
			for (int i = 0; i < own.length; i++) {
				left.addElement(own[i]);
			}
			for (int i = 0; i < given.length; i++) {
				left.removeElement(given[i]);
			}
			if (left.isEmpty()) {
				left.addElement(Effect.NONE);
			}
			Effect[] spells = new Effect[left.size()];
			left.copyInto(spells);
			this.owner.setSpells(spells, ActionCost.CAST);
		}
		return true;
	}

	public Item getItemInSlot(int slot) {
		return this.slots[slot];
	}

	/**
	 * Equips the item in the slot of its type, in place of what is there; a two-handed weapon
	 * also takes the shield off.
	 * @return false if items of its type are not equipped
	 */
	public boolean tryEquip(Item item) {
		int type = item.getType();
		int slot = (type < SLOT_OF_TYPE.length) ? SLOT_OF_TYPE[type] : -1;
		if (slot < 0) {
			return false;
		}
		if (this.slots[slot] == item) {
			return true;
		}
		clearSlot(slot);
		if (slot == 0 && item.isTwoHanded()) {
			clearSlot(1);
		}
		this.slots[slot] = item;
		this.owner.addStatsOf(item);
		Effect[] given = item.getSpells(ActionCost.CAST);
		if (isAbilityItem(item) && given != null) {
			for (int i = 0; i < given.length; i++) {
				if (given[i] != Effect.NONE) {
					this.owner.addSpell(given[i], ActionCost.CAST);
				}
			}
		}
		return true;
	}

	private static boolean isAbilityItem(Item item) {
		return item.getType() >= 21 && item.getType() <= 23;
	}

	public boolean isSlotFilled(int slot) {
		return this.slots[slot] != null;
	}

	/**
	 * Takes off what the slot holds.
	 */
	public void clearSlot(int slot) {
		if (this.slots[slot] != null) {
			remove(this.slots[slot]);
		}
	}

	/**
	 * @return whether items of the kind are rated for quality: those that are worn or wielded
	 */
	public static boolean hasQuality(Item item) {
		int type = item.getType();
		return type < SLOT_OF_TYPE.length && SLOT_OF_TYPE[type] >= 0;
	}
}
