package unnamed;

/**
 * Named actions with their base time cost. The same objects are the triggers of the spell tables,
 * stored as one byte each.
 */
public final class ActionCost {

	public static final ActionCost MOVE = new ActionCost(0, 100);
	public static final ActionCost ITEM = new ActionCost(1, 50);
	public static final ActionCost REMOVE = new ActionCost(2, 50);
	public static final ActionCost DOOR = new ActionCost(3, 100);
	public static final ActionCost MELEE_ATTACK = new ActionCost(4, 100);
	public static final ActionCost CAST = new ActionCost(5, 100);
	public static final ActionCost LIGHT_ATTACK = new ActionCost(6, 80);
	public static final ActionCost HEAVY_ATTACK = new ActionCost(7, 130);
	public static final ActionCost RANGED_ATTACK = new ActionCost(8, 100);
	public static final ActionCost DISARM_TRAP = new ActionCost(9, 150);
	public static final ActionCost EQUIP = new ActionCost(10, 100);
	public static final ActionCost EAT = new ActionCost(11, 100);
	public static final ActionCost USE = new ActionCost(12, 100);

	private static final ActionCost[] ALL = { MOVE, ITEM, REMOVE, DOOR, MELEE_ATTACK, CAST,
		LIGHT_ATTACK, HEAVY_ATTACK, RANGED_ATTACK, DISARM_TRAP, EQUIP, EAT, USE };

	private final byte code;
	private final int cost;

	private ActionCost(int code, int cost) {
		this.code = (byte) code;
		this.cost = cost;
	}

	public int getCost() {
		return this.cost;
	}

	/**
	 * @return the action stored as the code, or null for an unknown code
	 */
	public static ActionCost decode(byte code) {
		return (code >= 0 && code < ALL.length) ? ALL[code] : null;
	}

	public byte encode() {
		return this.code;
	}

	public String toString() {
		return "ActionCost " + this.code;
	}
}
