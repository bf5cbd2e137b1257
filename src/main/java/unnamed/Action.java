/*
 * Each action holds two changeable key codes, which the key menus read and set and fromKey matches
 * against pressed keys. The registry keeps the constants in declaration order, which is both the
 * display order and the order of the saved bindings. storeKeys and loadKeys therefore pair keys
 * with actions by position, so declaring a new action anywhere but the end moves old saved
 * bindings onto other actions.
 */
package unnamed;

import java.util.Vector;

/**
 * A user command with a primary and a secondary key; 0 is no key. Locked keys are kept when the
 * bindings are cleared.
 */
public final class Action {

	/**
	 * Declared before the constants so that static initialisation has created the Vector by the
	 * time each constructor adds itself; placed after them, the first constructor would find a
	 * null registry.
	 */
	private static final Vector all = new Vector();

	public static final Action UP = new Action("UP", -1, '2', false);
	public static final Action DOWN = new Action("DOWN", -2, '8', false);
	public static final Action LEFT = new Action("LEFT", -3, '4', false);
	public static final Action RIGHT = new Action("RIGHT", -4, '6', false);
	public static final Action UP_LEFT = new Action("UP_LEFT", '1', 'y', false);
	public static final Action UP_RIGHT = new Action("UP_RIGHT", '3', 'u', false);
	public static final Action DOWN_LEFT = new Action("DOWN_LEFT", '7', 'b', false);
	public static final Action DOWN_RIGHT = new Action("DOWN_RIGHT", '9', 'n', false);
	/**
	 * Key -5 is bound to both SELECT and OK, and -6 to both BACK and CANCEL, so fromKey returns
	 * two actions for each of those keys.
	 */
	public static final Action SELECT = new Action("SELECT", -5, '5', true);
	public static final Action OK = new Action("OK", -5, ' ', false);
	public static final Action BACK = new Action("BACK", -6, 8, true);
	public static final Action CANCEL = new Action("CANCEL", -6, 27, false);
	/**
	 * 27 is both CANCEL's secondary key and ESCAPE's primary key.
	 */
	public static final Action ESCAPE = new Action("ESCAPE", 27, 'q', false);
	public static final Action MENU = new Action("MENU", -7, '*', false);
	public static final Action PICKUP = new Action("PICKUP", 'g', ',', false);
	public static final Action STAIRS = new Action("STAIRS", '>', '<', false);
	public static final Action OPEN = new Action("OPEN", '0', 'o', false);
	public static final Action CLOSE = new Action("CLOSE", 'c', 0, false);
	public static final Action SEARCH = new Action("SEARCH", 's', 0, false);
	public static final Action DISARM = new Action("DISARM", 'd', 0, false);
	public static final Action FIRE = new Action("FIRE", 'f', 't', false);
	public static final Action LOOK = new Action("LOOK", '#', 'l', false);
	public static final Action INVENTORY = new Action("INVENTORY", 'i', 0, false);
	public static final Action CHARACTER = new Action("CHARACTER", '@', 'x', false);
	public static final Action ABILITIES = new Action("ABILITIES", 'a', 'z', false);

	private final String id;
	private int primary;
	private int secondary;
	/** The default keys of an action the game cannot work without cannot be changed. */
	private final boolean locked;

	private Action(String id, int primary, int secondary, boolean locked) {
		this.id = id;
		this.primary = primary;
		this.secondary = secondary;
		this.locked = locked;
		all.addElement(this);
	}

	/**
	 * @return the actions bound to the key, in display order
	 */
	public static Vector fromKey(int key) {
		Vector actions = new Vector();
		for (int i = 0; i < all.size(); i++) {
			Action action = (Action) all.elementAt(i);
			// Checking key != 0 keeps an unbound slot, stored as 0, from matching a key code of 0.
			if (key != 0 && (action.primary == key || action.secondary == key)) {
				actions.addElement(action);
			}
		}
		return actions;
	}

	public static Action[] getAll() {
		Action[] actions = new Action[all.size()];
		all.copyInto(actions);
		return actions;
	}

	public static void storeKeys(Storage storage) throws Exception {
		SaveReader out = new SaveReader();
		// The count is written as one byte, ahead of a primary and a secondary int for each
		// action.
		out.writeByte(all.size());
		for (int i = 0; i < all.size(); i++) {
			Action action = (Action) all.elementAt(i);
			out.writeInt(action.primary);
			out.writeInt(action.secondary);
		}
		storage.write("keys", out);
	}

	/**
	 * Reads the bindings storeKeys kept; without any the defaults stay.
	 */
	public static void loadKeys(Storage storage) throws Exception {
		SaveReader in = storage.read("keys");
		if (in == null) {
			return;
		}
		// At most one pair is read per action. A store written with more pairs leaves its extra
		// pairs unread, and one written with fewer leaves the later actions at their defaults.
		int count = Math.min(in.readByte(), all.size());
		for (int i = 0; i < count; i++) {
			Action action = (Action) all.elementAt(i);
			action.primary = in.readInt();
			action.secondary = in.readInt();
		}
	}

	public String getName() {
		// The text key is built from the id; for UP it is "COMMAND_UP".
		return Messages.get("COMMAND_" + this.id);
	}

	public int getPrimary() {
		return this.primary;
	}

	public int getSecondary() {
		return this.secondary;
	}

	/**
	 * Only the two clear methods check the lock; setPrimary and setSecondary assign any key.
	 */
	public void clearPrimary() {
		if (!this.locked) {
			this.primary = 0;
		}
	}

	public void clearSecondary() {
		if (!this.locked) {
			this.secondary = 0;
		}
	}

	public boolean hasPrimary() {
		return this.primary != 0;
	}

	public boolean hasSecondary() {
		return this.secondary != 0;
	}

	public boolean isPrimaryLocked() {
		return this.locked;
	}

	public boolean isSecondaryLocked() {
		return this.locked;
	}

	public void setPrimary(int key) {
		this.primary = key;
	}

	public void setSecondary(int key) {
		this.secondary = key;
	}
}
