package unnamed;

import java.io.IOException;

/**
 * An item on the map or carried. Its quantity is the entity's energy and its type the template's
 * (getType). Flags of items: 4 unique, 2048 two-handed, 4096 stackable; 1024 a light source.
 */
public class Item extends Entity {

	private Stat charges;

	public Item(CreatureTemplate template, boolean fixedStats) {
		super(template, fixedStats);
		this.charges = new Stat(this);
		if (hasCharges()) {
			this.charges.set(fixedStats ? template.maxDamage : RandomUtil.nextInRange(1, template.maxDamage));
		}
	}

	public Item(SaveReader in) throws IOException {
		super(in);
		this.charges = new Stat(this, in);
	}

	private Item(Item other) {
		super(other);
		this.charges = new Stat(this);
		this.charges.copyFrom(other.charges);
	}

	public void save(SaveReader out) throws IOException {
		super.save(out);
		this.charges.save(out);
	}

	public Entity copy() {
		return new Item(this);
	}

	public byte getKind() {
		return 1;
	}

	/**
	 * Items keep no messages.
	 */
	public void setName(String message) {
	}

	/**
	 * @return the enchantment, as " (+2)", and the charges left, as " [3]"
	 */
	protected String getSuffix() {
		String suffix = "";
		int enchantment = getEnchantment();
		if (enchantment != 0) {
			suffix += " (" + (enchantment > 0 ? "+" : "") + enchantment + ")";
		}
		if (hasCharges()) {
			suffix += " [" + getCharges() + "]";
		}
		return suffix;
	}

	protected String getPrefix() {
		return "";
	}

	/**
	 * @return how far the item's stats stand above their maxima
	 */
	private int getEnchantment() {
		return this.attack.value - this.attack.getMax() + this.defense.value - this.defense.getMax()
				+ this.magic.value - this.magic.getMax() + this.speed.value - this.speed.getMax();
	}

	public boolean canStackWith(Item other) {
		return isStackable() && matches(other) && this.charges.matches(other.charges);
	}

	public boolean isUnique() {
		return hasFlag(4);
	}

	/**
	 * @return the weight of the whole stack
	 */
	public int getWeight() {
		return getUnitWeight() * getEnergy();
	}

	public boolean isStackable() {
		return hasFlag(4096);
	}

	public boolean isTwoHanded() {
		return hasFlag(2048);
	}

	/**
	 * Wands have charges.
	 */
	public boolean hasCharges() {
		return getType() == 20;
	}

	public int getCharges() {
		return this.charges.getValue();
	}

	public Stat getChargeValue() {
		return this.charges;
	}

	/**
	 * @return the trigger of the spells the item applies: a weapon's on a hit, food's when eaten,
	 *         an ability item's when cast, any other's when used
	 */
	public ActionCost getUseAction() {
		int type = getType();
		if (type == 9 || type == 10) {
			return ActionCost.MELEE_ATTACK;
		} else if (type == 24) {
			return ActionCost.EAT;
		} else if (type >= 21 && type <= 23) {
			return ActionCost.CAST;
		}
		return ActionCost.USE;
	}

	/**
	 * @return the power a fired item's spells have
	 */
	public int getPower() {
		return getTemplate().accuracy;
	}

	/**
	 * Weapons, missiles, launchers and what is worn can be enchanted.
	 */
	public boolean isEnchantable() {
		int type = getType();
		return type >= 8 && type <= 16;
	}

	public boolean isGold() {
		return getType() == 17;
	}

	/**
	 * @return the change to a weapon's attack time; below 0 is faster
	 */
	public int getSpeedBonus() {
		return getTemplate().minDamage;
	}

	/**
	 * @return the price in gold of the whole stack: the template's worth per unit, 5 more per
	 *         point of rating
	 */
	public int getValue() {
		return Math.max(1, getTemplate().maxHitPoints + 5 * getRating()) * getEnergy();
	}

	public String getSummary() {
		if (getEnergy() > 1) {
			return getEnergy() + " " + getPluralName(false);
		}
		return getSingularName(false);
	}
}
