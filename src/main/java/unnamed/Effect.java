package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines an effect. Effects can have three categories: helpful,
 * neutral, and hurtful.
 * 
 * Note that not all effects must be compatible with all abilities/items.
 */

public final class Effect {
	
	/**
	 * This must stay above the static block. Each constructor puts itself in it during class
	 * initialization, so moving it lower would leave it null at that point.
	 */
	private static Hashtable registry = new Hashtable();

	public static final Effect NONE,
	HEAL,
	TRAIN,
	RANDOM_OFFENSIVE,
	MELEE_DAMAGE,
	RANGED_DAMAGE;

	private static Effect FIRE,
	SLOW, 
	POISON,
	TELEPORT,
	ENCHANT,
	DRAIN,
	CLONE,
	CHARM,
	MAPPING,
	SUMMON_GOOD,
	SUMMON_EVIL,
	CURE_POISON,
	DISEASE,
	DISARM,
	KNOCKBACK,
	STUN,
	RECALL,
	MUTATION;

	static {
		NONE = new Effect((byte) 0, (byte) 1, (byte) 0, (byte) 0, false, false, "EFFECT_NONE");
		FIRE = new Effect((byte) 1, (byte) 2, (byte) 3, (byte) 0, true, false, "EFFECT_FIRE");
		SLOW = new Effect((byte) 2, (byte) 2, (byte) 3, (byte) 3, true, false, "EFFECT_SLOW");
		POISON = new Effect((byte) 3, (byte) 2, (byte) 3, (byte) 2, true, false, "EFFECT_POISON");
		HEAL = new Effect((byte) 4, (byte) 0, (byte) 3, (byte) 0, true, false, "EFFECT_HEAL");
		TELEPORT = new Effect((byte) 5, (byte) 0, (byte) 3, (byte) 3, true, false, "EFFECT_TELEPORT");
		ENCHANT = new Effect((byte) 6, (byte) 0, (byte) 3, (byte) 0, true, true, "EFFECT_ENCHANT");
		// This effect has no field and is reachable only through fromCode() and the registry. It
		// still counts toward registry.size() and is refreshed with the others.
		new Effect((byte) 7, (byte) 0, (byte) 3, (byte) 0, true, true, "EFFECT_RECHARGE");
		DRAIN = new Effect((byte) 8, (byte) 2, (byte) 3, (byte) 3, true, false, "EFFECT_DRAIN");
		CLONE = new Effect((byte) 10, (byte) 1, (byte) 3, (byte) 0, true, false, "EFFECT_CLONE");
		CHARM = new Effect((byte) 11, (byte) 2, (byte) 3, (byte) 3, true, false, "EFFECT_CHARM");
		MAPPING = new Effect((byte) 12, (byte) 0, (byte) 3, (byte) 0, false, false, "EFFECT_MAPPING");
		TRAIN = new Effect((byte) 13, (byte) 0, (byte) 3, (byte) 0, false, false, "EFFECT_TRAIN");
		SUMMON_EVIL = new Effect((byte) 14, (byte) 1, (byte) 3, (byte) 0, false, false, "EFFECT_SUMMONEVIL");
		SUMMON_GOOD = new Effect((byte) 15, (byte) 1, (byte) 3, (byte) 0, false, false, "EFFECT_SUMMONGOOD");
		RANDOM_OFFENSIVE = new Effect((byte) 16, (byte) 2, (byte) 0, (byte) 0, false, false, "EFFECT_RANDOMOFFENSIVE");
		CURE_POISON = new Effect((byte) 20, (byte) 0, (byte) 3, (byte) 0, true, false, "EFFECT_CUREPOISON");
		// MELEE_DAMAGE and RANGED_DAMAGE share one text key but have different codes.
		MELEE_DAMAGE = new Effect((byte) 24, (byte) 2, (byte) 1, (byte) 2, true, false, "EFFECT_DAMAGE");
		RANGED_DAMAGE = new Effect((byte) 9, (byte) 2, (byte) 1, (byte) 2, true, false, "EFFECT_DAMAGE");
		DISEASE = new Effect((byte) 17, (byte) 2, (byte) 0, (byte) 2, true, false, "EFFECT_DISEASE");
		DISARM = new Effect((byte) 18, (byte) 2, (byte) 1, (byte) 1, true, false, "EFFECT_DISARM");
		KNOCKBACK = new Effect((byte) 19, (byte) 2, (byte) 1, (byte) 2, true, false, "EFFECT_KNOCKBACK");
		STUN = new Effect((byte) 21, (byte) 2, (byte) 1, (byte) 2, true, false, "EFFECT_STUN");
		RECALL = new Effect((byte) 22, (byte) 1, (byte) 3, (byte) 3, false, false, "EFFECT_RECALL");
		MUTATION = new Effect((byte) 23, (byte) 1, (byte) 3, (byte) 3, false, false, "EFFECT_MUTATION");
	}

	private byte code;

	private byte attackStat;

	private byte defenseStat;

	private int category;

	private boolean targetable;

	private boolean itemOnly;

	private String key;

	private String name;

	private String hint;

	private String description;
	private Effect(byte code, byte category, byte attackStat, byte defenseStat, boolean targetable, boolean itemOnly, String key) {
		this.code = code;
		this.category = category;
		this.attackStat = attackStat;
		this.defenseStat = defenseStat;
		this.targetable = targetable;
		this.itemOnly = itemOnly;
		this.key = key;
		// Text is loaded during class initialization, so Messages must be usable before any effect
		// is first touched.
		loadText();
		// A later effect with the same code replaces the earlier one in the registry, although the
		// field for the earlier one still holds it.
		registry.put(new Integer(code), this);
	}

	/**
	 * Load the name, hint and description from the current language pack.
	 */
	private void loadText() {
		Log.write("key = " + key + "=" + Messages.get(key));
		String list[] = StringUtil.split(Messages.get(key), '|');

		// The text is expected as "name|description|hint". If it has fewer parts, the assignments
		// stop at the first missing index and the remaining fields keep their previous values:
		// null on the first load, or the text from the last language on a refresh.
		try
		{
			name = list[0];
			description = list[1];
			hint = list[2];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return;
		}
	}

	/**
	 * Update the name/description/hint with the newly chosen language.
	 */
	public static final void refreshLanguage() {
		Log.write("Effect.languageChanged()");
		Enumeration effects = registry.elements();

		while (effects.hasMoreElements()) {
			Effect effect = (Effect)effects.nextElement();
			Log.write("Effect.languageChanged() effect = " + effect);
			effect.loadText();
		}
	}

	public static final Effect fromCode(int code) {
		// Returns null for a code that no effect uses.
		return (Effect)registry.get(new Integer(code));
	}

	public final byte getCode() {
		return code;
	}

	public final String getKey() {
		return key;
	}

	public final String getName() {
		return name;
	}

	public final String getHint() {
		return hint;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * Category 2 is offensive and category 0 helpful. Category 1 is neither.
	 */
	public final boolean isOffensive() {
		if (category == 2) {
			return true;
		}

		return false;
	}

	public final boolean isHelpful() {
		if (category == 0) {
			return true;
		}

		return false;
	}

	public final boolean isTargetable() {
		return targetable;
	}

	/**
	 * Whether this effect is meant only for items.
	 */
	public final boolean isItemOnly() {
		return itemOnly;
	}

	/** Checks whether the effect applies to a given entity type. */
	public final boolean appliesTo(Entity creature) {
		// The cast is reached only when isFriendly() is true. It relies on friendly creatures
		// being Items.
		if (this == ENCHANT) {
			if (creature.isFriendly() && ((Item)creature).isEnchantable()) {
				return true;
			}

			return false;
		}

		return true;
	}

	/**
	 * Apply this effect to a target.
	 * 
	 * Returns a result value that depends on the effect.
	 */
	public final int apply(Level dungeon, Entity attacker, Entity target, Entity source, int bonus, boolean doNotCalculate) {
		// Attack and defense stats select a stat by number: 1 attack, 2 defense, 3 magic, 4 speed.
		// 0 or any other value adds nothing.
		int targetDefense = 0,
		emanationStrength = 0,

		//Calculate emanation attack bonus if not 0.
		attackNumber = 0,
		totalRoll = 0;

		// Without a source the attack roll stays 0, so only the bonus and defense count. target
		// must never be null, because the defense roll reads from it.
		if (source != null) {
			attackNumber = 0;

			if (attackStat != 0) {
				if (attackStat == 1) {
					attackNumber += source.getAttack().getValue();
				} else if (attackStat == 2) {
					attackNumber += source.getDefense().getValue();
				} else if (attackStat == 3) {
					attackNumber += source.getMagic().getValue();
				} else if (attackStat == 4) {
					attackNumber += source.getSpeed().getValue();
				}
			}
			emanationStrength = RandomUtil.nextIntUpTo(0, attackNumber);
		}

		//Calculate target defense bonus if not 0.
		targetDefense = 0;

		if (defenseStat != 0) {
			if (defenseStat == 1) {
				targetDefense += target.getAttack().getValue();
			} else if (defenseStat == 2) {
				targetDefense += target.getDefense().getValue();
			} else if (defenseStat == 3) {
				targetDefense += target.getMagic().getValue();
			} else if (defenseStat == 4) {
				targetDefense += target.getSpeed().getValue();
			}
		}
		targetDefense = RandomUtil.nextInRange(0, targetDefense);

		// Both random rolls are still made here, so the random sequence does not depend on this
		// flag. Only their values are dropped.
		if (doNotCalculate) {
			emanationStrength = 0;
			targetDefense     = 0;
		}

		// An effect aimed at oneself ignores defense and gets +1. For example, emanation 3 and
		// bonus 2 against a defense roll of 4 gives 1, while the same effect on oneself gives 6.
		if (attacker == target) {
			totalRoll = emanationStrength + bonus + 1;
		} else {
			totalRoll = emanationStrength + bonus - targetDefense;
		}

		//
		// Effects.
		//
		if (this == FIRE) {
			Entity defender = target,
			attacker1 = attacker;
			int result = totalRoll;
			Stat hitPoints = defender.getHitPoints();
			int damage = RandomUtil.nextSymmetric(result);

			// The damage is capped at one below the current value, so a self-cast cannot bring it
			// to 0. At value 1 the damage becomes 0, and the resist branch runs instead.
			if (attacker1 == defender) {
				//Suicide protection.
				damage = Math.min(damage, hitPoints.getValue() - 1);
			}

			if (damage > 0) {
				if (attacker1 != defender && attacker1 != null) {
					attacker1.setName(
							Messages.format("EFFECT_FIRE_ATTACKER", defender.getArticleName(false)) + " (" + damage + "hp)"); //$NON-NLS-1$

					defender.setName(Messages.format("EFFECT_FIRE_TARGET", attacker1.getArticleName(false))); //$NON-NLS-1$
				} else {
					defender.setName(
							Messages.get("EFFECT_FIRE_NOATTACKER_TARGET") + " (" + damage + "hp)"); //$NON-NLS-1$
				}

				hitPoints.addValue(-damage);

				if (defender.isDead()) {
					if (attacker1 != defender && attacker1 != null) {
						attacker1.onKill(defender);
					}
				} else {
					defender.onDamageTaken(attacker1, damage);

					if (attacker1 != null) {
						attacker1.onMagicDamageDealt(defender, damage);
					}
				}
			} else if (result != 0) {
				if (attacker1 != defender && attacker1 != null) {
					attacker1.setName(Messages.format("EFFECT_FIRE_RESIST_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
					defender.setName(Messages.format("EFFECT_FIRE_RESIST_TARGET", attacker1.getArticleName(false))); //$NON-NLS-1$
				} else {
					defender.setName(Messages.get("EFFECT_FIRE_RESIST_NOATTACKER_TARGET")); //$NON-NLS-1$
				}
			}

			return result;
		}

		if (this == HEAL) {
			Entity defender = target;
			int result = totalRoll;
			Effect self = this;

			if (result > 0) {
				Stat hitPoints = defender.getHitPoints();

				if (hitPoints.getValue() < hitPoints.getMax()) {
					int heal = 1 + RandomUtil.nextSymmetric(result);

					hitPoints.addValue(heal);

					if (attacker != defender && attacker != null) {
						attacker.setName(Messages.format("EFFECT_HEAL_ATTACKER", defender.getArticleName(false), heal)); //$NON-NLS-1$
					}

					defender.setName(Messages.format("EFFECT_HEAL_TARGET", heal)); //$NON-NLS-1$
				}

				// Poison is cured even when hit points are already full.
				self.heal(defender);
			}

			return result;
		}

		if (this == SLOW) {
			Entity defender = target;
			int result = emanationStrength,
			power = totalRoll;
			Log.write("缓慢");

			// Only a creature is slowed, with a chance of 1 in its magic resistance plus one.
			if (power > 0 && defender instanceof Creature2 && RandomUtil.nextBoolean(defender.getMagicResistance() + 1)) {
				defender.getSpeed().add(-1);
				Game.getInstance().getLevel().rescheduleCreature((Creature2)defender, power * 3);

				if (attacker != defender && attacker != null) {
					attacker.setName(Messages.format("EFFECT_SLOW_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
				}

				defender.setName("{c:255:0:0}" + Messages.get("EFFECT_SLOW_TARGET")); //$NON-NLS-1$
			} else if (result > 0) {
				if (attacker != defender && attacker != null) {
					attacker.setName(Messages.format("EFFECT_RESIST_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
				}

				defender.setName(Messages.get("EFFECT_RESIST_TARGET")); //$NON-NLS-1$
			}

			// Unlike the other effects, this one returns the attack roll, not the combined roll.
			return result;
		}

		/* Teleport the creature or item within the DungeonMap. */
		if (this == TELEPORT) {
			Entity defender = target;
			Level dungeon1 = dungeon;
			// Here the resist message depends on the target's defense roll, not on the attack
			// roll.
			int result = targetDefense,
			power = totalRoll;

			if (power > 0) {
				defender.setName(Messages.get("EFFECT_TELEPORT_TARGET")); //$NON-NLS-1$

				Position pos = dungeon1.findRandomOpenTile();

				if (defender instanceof Item) {
					dungeon1.moveItem((Item)defender, pos.x, pos.y);
				} else {
					dungeon1.moveCreature((Creature2)defender, pos.x, pos.y);
				}
			} else if (result > 0) {
				if (attacker != defender && attacker != null) {
					attacker.setName(Messages.format("EFFECT_RESIST_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
				}

				defender.setName(Messages.get("EFFECT_RESIST_TARGET")); //$NON-NLS-1$
			}

			return power;
		}

		if (this == POISON) {
			Entity defender = target;
			int result = emanationStrength,
			power = totalRoll;
			Effect self = this;

			if (power > 0) {
				self.poison(defender);

				defender.setName("{c:255:0:0}" + Messages.get("EFFECT_POISON_TARGET")); //$NON-NLS-1$
				// Poison always does exactly one point of damage, whatever the roll.
				defender.getHitPoints().addValue(-1);

				if (defender.isDead()) {
					if (attacker != defender && attacker != null) {
						attacker.onKill(defender);
					}
				} else {
					defender.onDamageTaken(attacker, 1);

					if (attacker != null) {
						attacker.onMagicDamageDealt(defender, 1);
					}

					if (attacker != defender && attacker != null) {
						attacker.setName(Messages.format("EFFECT_POISON_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
					}
				}
			} else if (result != 0) {
				if (attacker != defender && attacker != null) {
					attacker.setName(Messages.format("EFFECT_POISON_RESIST_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
				}

				defender.setName(Messages.get("EFFECT_POISON_RESIST_TARGET")); //$NON-NLS-1$
			}

			return power;
		}

		if (this == DRAIN) {
			Entity defender = target;
			int result = emanationStrength,
			power = totalRoll;
			Effect self = this;
			Log.write("吸血");

			Stat hitPoints = defender.getHitPoints();
			int defaultDrain = 0;
			// Here the attack is reduced by the target's missing points. For example, power 10
			// with max 20 and value 15 gives 10 - 5 = 5. The value is returned even when it is
			// zero or negative.
			int maximumPossibleDrain = power - (hitPoints.getMax() - hitPoints.getValue());

			if (maximumPossibleDrain > 0) {
				defaultDrain = RandomUtil.nextSymmetric(maximumPossibleDrain);
			}

			if (attacker == defender) {
				defaultDrain = Math.min(defaultDrain, hitPoints.getValue() - 1);
			}

			Entity defender1 = defender;
			int initialValue = defaultDrain;
			int resistance = defender1.getMagicResistance();
			// Each point of magic resistance removes 20% of the drain. For example, a drain of 5
			// with resistance 2 gives 5 - (5 * 40 / 100) = 3.
			int drain = initialValue - (initialValue * (resistance * 20) / 100);

			if (drain > 0) {
				if (attacker != defender && attacker != null) {
					attacker.setName(Messages.format("EFFECT_DRAIN_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
				}

				defender.setName(Messages.get("EFFECT_DRAIN_TARGET") + " (" + drain + "hp)"); //$NON-NLS-1$
				hitPoints.addValue(-drain);

				if (defender.isDead()) {
					if (attacker != defender && attacker != null) {
						attacker.onKill(defender);
					}
				} else {
					//Attack hook.
					defender.onDamageTaken(attacker, drain);

					if (attacker != null) {
						attacker.onMagicDamageDealt(defender, drain);
					}
				}

				if (attacker != null) {
					// The attacker gains 1 plus half the drain, rounded down, so a drain of 3
					// restores 2.
					attacker.getHitPoints().addValue(1 + (drain / 2));
				}
			} else if (result != 0) {
				if (attacker != defender && attacker != null) {
					attacker.setName(Messages.format("EFFECT_RESIST_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
				}

				defender.setName(Messages.get("EFFECT_RESIST_TARGET")); //$NON-NLS-1$
			}

			return maximumPossibleDrain;
		}

		if (this == MELEE_DAMAGE) {
			Entity defender = target;
			int result = totalRoll,
			defend = targetDefense,
			power = emanationStrength;
			Effect self = this;

			if (attacker.isFriendly() || defender.isFriendly()) {
				return 0;
			}

			// These casts assume that every non-friendly creature reaching melee is a Creature2.
			Creature2 player = (Creature2)attacker,
			monster = (Creature2)defender;

			// power is only the attack roll, without bonus or defense. A call with no source
			// always misses.
			if (power <= 0) {
				monster.setName(Messages.format("EFFECT_MELEE_MISS_TARGET", player.getArticleName(false))); //$NON-NLS-1$
				player.setName(Messages.format("EFFECT_MELEE_MISS_ATTACKER", monster.getArticleName(false))); //$NON-NLS-1$

				player.onDamageDealt(defender, 0);

				return 0;
			}

			int hit = 5 + RandomUtil.nextInRange(0, player.getSpeed().getValue()),
			dodge = RandomUtil.nextInRange(0, monster.getSpeed().getValue());
			int total = dodge - hit;

			// Only when the dodge roll reaches the hit roll do the dodge and shield checks run.
			// Otherwise the attack always falls through to damage.
			if (total >= 0) {
				player.onDamageDealt(defender, 0);

				if (dodge >= power) {
					monster.setName(Messages.format("EFFECT_MELEE_DODGE_TARGET", player.getObjectName(false))); //$NON-NLS-1$
					player.setName(Messages.format("EFFECT_MELEE_DODGE_ATTACKER", monster.getObjectName(false))); //$NON-NLS-1$

					return 0;
				}

				// Slot 1 is read as the shield here, and slot 0 as the weapon in DISARM.
				Item shield = monster.getEquippedItem(1);

				if (shield != null) {
					if (shield.getDefense().getValue() >= power) {
						monster.setName(Messages.format("EFFECT_MELEE_SHIELD_TARGET", player.getObjectName(false))); //$NON-NLS-1$
						player.setName(Messages.format("EFFECT_MELEE_SHIELD_TARGET_ATTACKER", monster.getObjectName(false))); //$NON-NLS-1$
						return 0;
					}
				}
			}

			int base = 0;
			int damage = 0;
			Item weapon = player.getWeapon();

			if (weapon != null) {
				base = weapon.getAttack().getValue();
				damage = Math.min(result, base);
			} else {
				// The unarmed base is a quarter of the attack, rounded down. For example, 12 attack
				// gives base 3 and caps the damage at 4.
				base = player.getAttack().getValue() / 4;
				damage = Math.min(result, base + 1);
			}

			//Critical hit modifier.
			if (power > (defend << 1)) {
				damage = damage + RandomUtil.nextInRange(1, base + 1);
			}

			return dealDamage(attacker, defender, damage);
		}

		if (this == RANGED_DAMAGE) {
			return dealDamage(attacker, target, totalRoll);
		}

		if (this == CLONE) {
			int result = emanationStrength,
			power = totalRoll;
			Entity defender = target;
			Level dungeon1 = dungeon;
			//Clone creature if target roll is > 0.
			Entity clone = null;

			if (power > 0) {
				int gridX = defender.getGridX();
				int gridY = defender.getGridY();

				// Check for walls.
				Position pos = dungeon1.findOpenTileNoWalls(gridX - 1, gridY - 1, gridX + 1, gridY + 1);

				if (pos != null) {
					// Every maximum becomes half plus one before the copy is made. For example, 9
					// becomes 5, and a maximum of 1 or 2 stays the same, so repeated cloning stops
					// shrinking there.
					defender.getAttack().setMax(1 + (defender.getAttack().getMax() / 2));
					defender.getDefense().setMax(1 + (defender.getDefense().getMax() / 2));
					defender.getMagic().setMax(1 + (defender.getMagic().getMax() / 2));
					defender.getSpeed().setMax(1 + (defender.getSpeed().getMax() / 2));
					defender.getHitPoints().setMax(1 + (defender.getHitPoints().getMax() / 2));

					clone = defender.copy();

					clone.setPosition(pos);
					dungeon1.addEntity(clone);

					if (attacker != defender && attacker != null) {
						attacker.setName(Messages.format("EFFECT_CLONE_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
					}

					defender.setName(Messages.get("EFFECT_CLONE_TARGET")); //$NON-NLS-1$
				}
			} else if (result != 0) {
				if (attacker != defender && attacker != null) {
					attacker.setName(Messages.format("EFFECT_RESIST_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
				}

				defender.setName(Messages.get("EFFECT_RESIST_TARGET")); //$NON-NLS-1$
			}

			return power;
		}

		if (this == CHARM) {
			Entity defender = target;
			int result = emanationStrength,
			power = totalRoll;

			if (power > 0) {
				// 8 is the same movement class that SUMMON_GOOD gives to what it summons.
				defender.setMovementClass((short)8);

				if (attacker != defender && attacker != null) {
					attacker.setName(Messages.format("EFFECT_CHARM_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
				}

				defender.setName((Messages.get("EFFECT_CHARM_TARGET"))); //$NON-NLS-1$
			} else if (result != 0) {
				if (attacker != defender) {
					if (attacker != null) {
						attacker.setName(Messages.format("EFFECT_CHARM_RESIST_ATTACKER", defender.getArticleName(false))); //$NON-NLS-1$
					}

					// A creature that resists a charm from another gains a point of attack and
					// speed.
					defender.getAttack().addValue(1);
					defender.getSpeed().addValue(1);
				}

				defender.setName(Messages.get("EFFECT_RESIST_TARGET")); //$NON-NLS-1$
			}

			return power;
		}

		if (this == MAPPING) {
			return revealMap(dungeon, attacker, totalRoll);
		}

		//Enchant items. The actual enchantment is done by AreaEffect.adjustEnchantment(Item, int, int, boolean).
		if (this == ENCHANT) {
			Entity defender = target;
			int power = totalRoll;

			if (!defender.isFriendly()) { 
				attacker.setName(Messages.get("EFFECT_ENCHANT_ONLYITEMS")); //$NON-NLS-1$

				return 0;
			}

			Item item = (Item)defender;

			if (!item.isEnchantable()) {
				attacker.setName(Messages.get("EFFECT_ENCHANT_NOTENCHANTABLE")); //$NON-NLS-1$

				return 0;
			}

			if (power > 0) {
				if (attacker != null) {
					attacker.setName(Messages.format("EFFECT_ENCHANT_SUCCESS", item.getArticleName(false))); //$NON-NLS-1$
				}
				// Success and failure pass different ranges. On failure the enchantment is
				// lowered.
				ItemFactory.adjustEnchantment(item, 0, 1, false);
			} else {
				if (attacker != null) {
					attacker.setName(Messages.format("EFFECT_ENCHANT_FAILED", item.getArticleName(false))); //$NON-NLS-1$
				}
				ItemFactory.adjustEnchantment(item, -2, -1, false);
			}

			return power;
		}

		/* Assign target XP one level above current level. */
		if (this == TRAIN) {
			int power = totalRoll;
			Entity defender = target;

			int currentExperience = target.getExperience();

			// This adds exactly what is missing to reach the next level's experience. It ignores
			// power, so it applies even when the roll fails.
			defender.addExperience(Entity.experienceForLevel(defender.getLevel() + 1) - currentExperience);

			return power;
		}

		if (this == SUMMON_EVIL) {
			return summon(dungeon, target, totalRoll, (short)4);
		}

		if (this == SUMMON_GOOD) {
			return summon(dungeon, target, totalRoll, (short)8);
		}

		//Choose a random offensive effect.
		if (this == RANDOM_OFFENSIVE) {
			return applyRandomOffensive(dungeon, attacker, target, source, bonus);
		}

		if (this == DISEASE) {
			Entity defender = target;
			int power = totalRoll;
			Effect self = this;

			if (power > 0) {
				int resistance = defender.getDefense().getMax() + defender.getLevel();

				if (RandomUtil.nextBoolean(resistance)) {
					self.poison(defender);
					defender.setName(Messages.get("EFFECT_DISEASE_TARGET"));
					defender.getHitPoints().addValue(-1);

					if (defender.isDead()) {
						if (attacker != defender && attacker != null) {
							attacker.onKill(defender);
						}
					} else {
						if (attacker != defender && attacker != null) {
							attacker.setName(Messages.format("EFFECT_DISEASE_ATTACKER", defender.getArticleName(false)));
						}
					}
				}
			}

			return power;
		}

		if (this == DISARM) {
			Entity defender = target;
			Level dungeon1 = dungeon;
			int power = totalRoll;

			// Only neutral targets or the player can be disarmed.
			if (power <= 0 || (!defender.isNeutral() && !defender.isPlayer())) {
				return power;
			}

			Creature2 monster = (Creature2)defender;
			Item weapon = monster.getEquippedItem(0);

			if (weapon == null || dungeon1.hasEntityFlagTile(monster.getGridX(), monster.getGridY())) {
				if (monster.isNeutral()) {
					// A neutral target loses between 1 and at most 3 attack, and never more
					// than its maximum minus one. With a maximum of 1 nothing happens.
					int overkill = Math.min(3, defender.getAttack().getMax() - 1);

					if (overkill > 0) {
						defender.getAttack().add(-RandomUtil.nextInRange(1, overkill));
						attacker.setName(Messages.format("EFFECT_DISARM_NOWEAPON_ATTACKER", defender.getArticleName(false)));
						defender.setName(Messages.get("EFFECT_DISARM_NOWEAPON_TARGET"));
					}
				}

				return power;
			}

			if (attacker != null) {
				monster.setName(Messages.format("EFFECT_DISARM_WEAPON_TARGET", attacker.getArticleName(false), weapon.getArticleName(false)));
			}

			monster.dropStack(dungeon1, weapon);

			return power;
		}

		if (this == CURE_POISON) {
			int result = totalRoll;
			Entity defender = target;
			Effect self = this;

			// This acts only on a poisoned target. The message is set here and again inside
			// heal().
			if (result > 0 && defender.isPoisoned()) {
				defender.setName(Messages.get("EFFECT_CUREPOISON_TARGET"));
				self.heal(defender);
			}

			return result;
		}

		if (this == KNOCKBACK) {
			Entity defender = target;
			Level dungeon1 = dungeon;
			int power = totalRoll;

			if (power > 0) {
				byte sourceX = attacker.getGridX();
				byte sourceY = attacker.getGridY();
				byte targetX = defender.getGridX();
				byte targetY = defender.getGridY();
				int offsetX = 0,
				offsetY = 0;

				//Get movement direction for x.
				if (sourceX > targetX) {
					offsetX = -1;
				} else if (sourceX < targetX) {
					offsetX = 0 + 1;
				}

				//Get movement direction for y.
				if (sourceY > targetY) {
					offsetY = -1;
				} else if (sourceY < targetY) {
					offsetY = 0 + 1;
				}

				// The tile the target is pushed into.
				targetX += offsetX;
				targetY += offsetY;

				boolean creatureInTile = dungeon1.hasCreature(targetX, targetY);
				boolean itemInTile = dungeon1.hasEntityFlagTile(targetX, targetY);
				boolean blocked = false;
				String blockerName = "";

				if (creatureInTile && defender instanceof Creature2) {
					// The blocker is knocked back first, with this push's power as its bonus and
					// the pushed entity as its attacker. A chain therefore recurses until a tile
					// frees up or a roll fails.
					KNOCKBACK.apply(dungeon1, defender, dungeon1.getCreatureAt(targetX, targetY), defender, power, false);

					//If the blocker is still there, then it won't budge.
					creatureInTile = dungeon1.hasCreature(targetX, targetY);

					if (creatureInTile) {
						blocked = true;
						blockerName = dungeon1.getCreatureAt(targetX, targetY).getArticleName(false);
					}
				} else if (itemInTile && defender instanceof Item) {
					KNOCKBACK.apply(dungeon1, defender, dungeon1.getItemAt(targetX, targetY), defender, power, false);

					//If the blocker is still there, then it won't budge.
					itemInTile = dungeon1.hasEntityFlagTile(targetX, targetY);

					if (itemInTile) {
						blocked = true;
						blockerName = dungeon1.getItemAt(targetX, targetY).getArticleName(false);
					}
				}

				if (defender instanceof Item && !itemInTile) {
					blocked = !dungeon1.moveItem((Item)defender, targetX, targetY);

					if (blocked) {
						blockerName = dungeon1.describeTile(targetX, targetY);
					}
				} else if (defender instanceof Creature2 && !creatureInTile) {
					blocked = !dungeon1.moveCreature((Creature2)defender, targetX, targetY);

					if (blocked) {
						blockerName = dungeon1.describeTile(targetX, targetY);
					}
				}

				if (blocked) {
					defender.setName(Messages.format("EFFECT_KNOCKBACK_BLOCKER_TARGET", blockerName));

					//Knockback damage.
					int damage = RandomUtil.nextInt(2);

					if (attacker == defender) {
						damage = Math.min(damage, defender.getHitPoints().getValue() - 1);
					}

					if (attacker != null) {
						attacker.setName(Messages.format("EFFECT_KNOCKBACK_BLOCKER_ATTACKER", defender.getArticleName(false), blockerName) + " (" + damage + "hp)");
					}
					defender.getHitPoints().addValue(-damage);

					if (defender.isDead()) {
						attacker.onKill(defender);
					}
				} else {
					if (attacker != null) {
						defender.setName(Messages.format("EFFECT_KNOCKBACK_TARGET", attacker.getArticleName(false)));
						attacker.setName(Messages.format("EFFECT_KNOCKBACK_ATTACKER", defender.getArticleName(false)));
					} else {
						defender.setName(Messages.get("EFFECT_KNOCKBACK_TARGET_NOATTACKER"));
					}
				}

				//Follow up with a stun.
				STUN.apply(dungeon1, attacker, defender, attacker, -3, false);
			}

			return power;
		}

		if (this == STUN) {
			Entity defender = target;
			int power = totalRoll;
			Log.write("眩晕");

			// Only a creature is stunned: an item has no turns to delay.
			if (power > 0 && defender instanceof Creature2) {
				defender.setName(Messages.format("EFFECT_STUN_TARGET", attacker.getArticleName(false)));
				attacker.setName(Messages.format("EFFECT_STUN_ATTACKER", defender.getArticleName(false)));
				// The delay is five turns per point of power, where SLOW uses three. For example,
				// power 4 gives a stun of 20 against a slow of 12.
				Game.getInstance().getLevel().rescheduleCreature((Creature2)defender, power * 5);
			}

			return power;
		}

		if (this == RECALL) {
			Entity defender = target;
			Level dungeon1 = dungeon;
			int result = -1,
			power = totalRoll;

			// This applies only when the player casts it on himself, and otherwise returns -1.
			if (!attacker.isPlayer() || !defender.isPlayer()) {
				return result;
			}

			Player creature = (Player)attacker;

			if (dungeon1.getDepth() == 1) {
				Game.getInstance().setRecallDepth(creature.getMaxDepth());
			} else {
				Game.getInstance().setRecallDepth(1);
			}

			return power;
		}

		if (this == MUTATION) {
			return mutate(target);
		}

		// Effects with no branch above, NONE and the unnamed code 7, end here and only give credit
		// for a kill.
		if (target.isDead() && attacker != null && attacker instanceof Creature2) {
			attacker.onKill(target);
		}

		return 0;
	}

	/**
	 * This creator for effects picks a random offensive effect, applies it, and returns the result as an int.
	 * 
	 * @return int result
	 */
	private static int applyRandomOffensive(Level dungeon, Entity attacker, Entity target, Entity source, int bonus) {
		//Choose a random effect and apply it.
		for (;;) {
			// The lookup treats a random number as a code and assumes the codes run without gaps
			// from 0 to registry.size() - 1. All 25 effects here use codes 0 to 24, so a gap or a
			// duplicate code would hand back null or skip an effect.
			int power = RandomUtil.nextByte(registry.size() - 1);
			Effect effect = (Effect)registry.get(new Integer(power));

			if (effect.isOffensive()) {
				// RANDOM_OFFENSIVE is itself offensive, so it is excluded here to stop it from
				// calling itself. The loop ends only when an offensive effect other than this one
				// is drawn.
				if (effect != Effect.RANDOM_OFFENSIVE) {
					return effect.apply(dungeon, attacker, target, source, bonus, false);
				}
			}
		}
	}

	/**
	 * Cure the creature's poison and restore the stats it lowered.
	 * 
	 * @param creature
	 */
	private static void heal(Entity creature) {
		if (creature.isPoisoned()) {
			creature.setPoisoned(false);
			creature.getAttack().add(1);
			creature.getDefense().add(1);
			creature.setName(Messages.get("EFFECT_CUREPOISON_TARGET")); //$NON-NLS-1$
		}
	}

	/**
	 * Poison the creature, lowering two of its stats.
	 * 
	 * @param creature
	 */
	private static void poison(Entity creature) {
		// Poisoning takes one point from attack and defense only on the change to true, so it
		// never stacks, and heal() gives those points back only on the change to false. The two
		// methods must stay mirror images.
		if (!creature.isPoisoned()) {
			creature.setPoisoned(true);
			creature.getAttack().add(-1);
			creature.getDefense().add(-1);
		}
	}

	/**
	 * Mutate the creature in some random way: each of four stats may change, and at least one does.
	 * 
	 * @param creature
	 * @return int result
	 */
	private static int mutate(Entity creature) {
		int changeA,
		changeD,
		changeM,
		changeS;

		// Draws are repeated until at least one of the four changes is non-zero.
		startMutate:
			for (;;) {
				changeA = RandomUtil.nextInRange(-1, 2);
				changeD = RandomUtil.nextInRange(-1, 2);
				changeM = RandomUtil.nextInRange(-1, 2);
				changeS = RandomUtil.nextInRange(-1, 2);

				//Always mutate at least one thing.
				if (changeA != 0 || changeD != 0 || changeM != 0 || changeS != 0) {
					break startMutate;
				}
			}

		creature.getAttack().add(changeA);

		if (changeA > 0) {
			creature.setName(Messages.format("EFFECT_MUTATE_GOOD_ATTACK", changeA)); //$NON-NLS-1$
		} else if (changeA < 0) {
			creature.setName(Messages.format("EFFECT_MUTATE_BAD_ATTACK", changeA)); //$NON-NLS-1$
		}

		creature.getDefense().add(changeD);

		if (changeD > 0) {
			creature.setName(Messages.format("EFFECT_MUTATE_GOOD_DEFENSE", changeD)); //$NON-NLS-1$
		} else if (changeD < 0) {
			creature.setName(Messages.format("EFFECT_MUTATE_BAD_DEFENSE", changeD)); //$NON-NLS-1$
		}

		creature.getMagic().add(changeM);

		if (changeM > 0) {
			creature.setName(Messages.format("EFFECT_MUTATE_GOOD_MAGIC", changeM)); //$NON-NLS-1$
		} else if (changeM < 0) {
			creature.setName(Messages.format("EFFECT_MUTATE_BAD_MAGIC", changeM)); //$NON-NLS-1$
		}

		creature.getSpeed().add(changeS);

		if (changeS > 0) {
			creature.setName(Messages.format("EFFECT_MUTATE_GOOD_SPEED", changeS)); //$NON-NLS-1$
		} else if (changeS < 0) {
			creature.setName(Messages.format("EFFECT_MUTATE_BAD_SPEED", changeS)); //$NON-NLS-1$
		}

		// This always returns 0, whatever changed.
		return 0;
	}

	/**
	 * Deal damage based on <i>amount</i> to <i>target</i> and report it to both sides.
	 * 
	 * A zero or negative amount may still be raised to one by a random chance. If the attacker and target are the same
	 * creature, the damage is capped so that the target survives.
	 * 
	 * @param attacker
	 * @param target
	 * @param amount
	 * @return result.
	 */
	private static int dealDamage(Entity attacker, Entity target, int amount) {
		Stat hitPoints = target.getHitPoints();

		// The random check comes first, so one draw is used on every call, even with a positive
		// amount.
		if (RandomUtil.nextBoolean(100) && amount <= 0) {
			amount = 1;
		}

		if (amount > 0) {
			int damage = 1 + RandomUtil.nextSymmetric(amount);

			// Sleeping neutral targets take double damage.
			if (target.isNeutral()) {
				if (((Creature2)target).isAsleep()) {
					damage = damage << 1;
				}
			}

			if (attacker == target) {
				damage = Math.min(damage, hitPoints.getValue() - 1);
			}

			if (attacker != null) {
				target.setName(Messages.format("EFFECT_DAMAGE_TARGET", attacker.getArticleName(false)) //$NON-NLS-1$
						+ " (" + damage + "hp)");
				attacker.setName(Messages.format("EFFECT_DAMAGE_ATTACKER", target.getArticleName(false)) //$NON-NLS-1$
						+ " (" + damage + "hp)");
			} else {
				target.setName(Messages.get("EFFECT_DAMAGE_NOATTACKER_TARGET") + " (" + damage + "hp)"); //$NON-NLS-1$
			}

			hitPoints.addValue(-damage);

			target.onDamageTaken(attacker, damage);

			//Tell attacker that they dealt damage.
			if (attacker != null) {
				attacker.onDamageDealt(target, damage);

				//Check for a kill.
				if (target.isDead()) {
					attacker.onKill(target);
				}
			}
		} else {
			if (attacker != null) {
				target.setName(Messages.format("EFFECT_DAMAGE_UNHARMED_TARGET", attacker.getObjectName(false)));
				attacker.setName(Messages.format("EFFECT_DAMAGE_UNHARMED_ATTACKER", target.getArticleName(false)));
			} else {
				target.setName(Messages.get("EFFECT_DAMAGE_UNHARMED_NOATTACKER_TARGET"));
			}
		}

		// This returns the amount, which may have been raised to 1, not the damage dealt.
		return amount;
	}

	/**
	 * Set the visibility of every tile of the map: visible on success, hidden on failure.
	 * 
	 * @param dungeon
	 * @param attacker
	 * @param amount
	 * @return int result.
	 */
	private static int revealMap(Level dungeon, Entity attacker, int amount) {
		//Reveal the map.
		boolean visible = amount > 0 ? true : false;

		// This covers a fixed 43 by 21 grid. A failed roll hides every tile rather than leaving it
		// as it was.
		for(int x = 0; x < 43; x++) {
			for(int y = 0; y < 21; y++) {
				dungeon.setVisible(x, y, visible);
			}
		}

		if (amount > 0) {
			if (attacker != null) {
				attacker.setName(Messages.get("EFFECT_MAPPING_SUCCESS")); //$NON-NLS-1$
			}
		} else if (attacker != null) {
			attacker.setName(Messages.get("EFFECT_MAPPING_FAILED")); //$NON-NLS-1$
		}

		return amount;
	}

	/**
	 * Summon a creature next to the target with the given movement class.
	 * 
	 * @param dungeon
	 * @param target
	 * @param amount
	 * @param movementClass
	 * @return int result.
	 */
	private static int summon(Level dungeon, Entity target, int amount, short movementClass) {
		//Write down current coordinates for target.
		byte targetX = target.getGridX();
		byte targetY = target.getGridY();

		//Pick a creature template for this dungeon.
		CreatureTemplate template = ItemFactory.pickCreature(dungeon, 0);

		Position summonTile = dungeon.findOpenTileNoWalls(targetX - 1, targetY - 1, targetX + 1, targetY + 1);

		if (template == null || summonTile == null) {
			target.setName(Messages.get("EFFECT_SUMMON_NOTHING")); //$NON-NLS-1$

			return amount;
		}

		Monster monster = new Monster(template);

		monster.setMovementClass(movementClass);

		//Place summoned entity.
		dungeon.placeCreatureAt(monster, summonTile);

		// The message key is chosen by isAllied(). The creature has already been placed either
		// way.
		if (monster.isAllied()) {
			target.setName(Messages.format("EFFECT_SUMMON_SUCCESS", monster.getArticleName(false))); //$NON-NLS-1$
		} else {
			target.setName(Messages.format("EFFECT_SUMMON_FAILED", monster.getArticleName(false))); //$NON-NLS-1$
		}

		return amount;
	}

}
