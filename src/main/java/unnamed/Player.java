/*
 * Models the player character on top of the generic creature: its save format, action timing, item
 * use, movement, trap and search actions, experience and level-ups, and reactions to combat
 * events. Most actions return a time cost, and 0 means the action was refused or handed to the
 * game. setName is the single path for player-facing text: it capitalizes each message, prepends
 * it to a full log and a recent list capped at 20, and stops accepting text once death is seen. A
 * vision radius, tracked through light-source stat changes, drives each encounter scan.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class Player extends Creature2 {
	private EncounterLog encounters;
	/**
	 * Full history, newest message first.
	 */
	private Vector messageLog = new Vector();
	/**
	 * Newest-first window of at most 20 messages, trimmed in setName.
	 */
	private Vector recentMessages = new Vector();

	/**
	 * Set by setName once isDead reports true; after that every later message is dropped.
	 */
	private boolean dead = false;
	/** passed to the vision update on every encounter check */
	private byte visionRadius = 3;
	private int maxDepth = 0;
	private boolean cheated = false;

	private Entity target = null;

	public Player(CreatureTemplate def) {
		super(def);

		// The log is given its owner before anything else uses it.
		encounters = new EncounterLog();
		encounters.setOwner(this);
		
		// Each starting item the player may use is offered to the equipment, and whether tryEquip
		// succeeded is not checked.
		Enumeration items = inventory.getItems();
		while (items.hasMoreElements()) {
			Item item = (Item)items.nextElement();
			if (canUseItem(item)) {
				equipment.tryEquip(item);
			}
					
		}
	}

	public Player(SaveReader in) throws IOException {
		super(in);
		
		// Reads must follow the order written by save; any change there must be mirrored here.
		maxDepth = in.readByte();
		visionRadius = in.readByte();
		cheated = in.readBoolean();

		encounters = new EncounterLog(in);
	}

	/**
	 * Field order must match the SaveReader constructor exactly: maxDepth, visionRadius, cheated, then
	 * the encounter log. The depth is stored in one byte, so only values that fit a byte survive a
	 * save and load.
	 */
	public final void save(SaveReader out) throws IOException {
		super.save(out);
		
		out.writeByte(maxDepth);
		out.writeByte(visionRadius);
		out.writeBoolean(cheated);
		
		encounters.save(out);
	}

	public final Entity copy() {
		return null;
	}
	
	public final Entity getTarget() {
		return target;
	}
	public final void setTarget(Entity target) {
		this.target = target;
	}
	public final boolean isTarget(Entity e) {
		if (target == e) return true;
		return false;
	}

	public final void markCheated() {
		cheated = true;
	}
	public final boolean hasCheated() {
		return cheated;
	}

	public final void setVisionRadius(byte newRadius) {
		visionRadius = newRadius;
	}

	/**
	 * Melee with a weapon in slot 0 and every ranged attack are timed from the weapon's weight and
	 * the speed stat; every other case, including unarmed melee, uses the base creature cost.
	 */
	protected final int getActionCost(ActionCost action) {
		Log.write("Player.getActionTime() action = " + action);
		if (action == ActionCost.MELEE_ATTACK && equipment.isSlotFilled(0)) {
			Item wpn = equipment.getItemInSlot(0);
			int base = action.getCost();
			
			// Division binds before the outer addition. For example, base 10, weight 20 and
			// speed 3 give 5 + 30/2/3 = 10. Speed of 0 or less is treated as 1.
			return base/2 + (base+wpn.getWeight())/2 / Math.max(1, speed.getValue());
		} else
		if (action == ActionCost.RANGED_ATTACK) {
			Item wpn = equipment.getItemInSlot(8);
			int base = action.getCost();
			
			// Same formula as melee, so base 10, weight 6 and speed 2 give 5 + 16/2/2 = 9.
			int time = base/2 + (base+wpn.getWeight())/2 / Math.max(1, speed.getValue());
			Log.write("Player.getActionTime() time = " + time);
			return time;
		}

		return super.getActionCost(action);
	}

	public final int getScore() {
		// For example, experience 50, maxDepth 2 and unit weight 250 give 50 + 40 + 2 = 92.
		int base = getExperience() + 20*maxDepth;
		return base + getUnitWeight()/100;
	}

	/**
	 * Vision is recomputed first so that isSeen reflects the current position before the whole
	 * grid is scanned.
	 */
	public final void lookForNewEncounter(Level level) {
		byte x = getGridX();
		byte y = getGridY();

		Vision.updateVision(level, x, y, visionRadius);

		// Every cell of the 43 by 21 grid is checked, and only a cell that holds a creature and is
		// currently seen can count as an encounter.
		for (int px = 0; px < 43; px++) {
			for (int py = 0; py < 21; py++) {
				if (!level.hasCreature(px,py)) continue;

				if (!level.isSeen(px,py)) continue;

				Creature2 under = level.getCreatureAt(px,py);
				Log.write("Player.lookForNewEncounter() " + under);

				if (encounters.isNew(under)) {
					encounters.record(under);
					
					// prepare a short message about this first encounter
					String msg = Messages.format("PLAYER_NEWENCOUNTER",
						under.getGenderedName(false),
						under.getTitle()
					);

					setName(msg);
				}
			}
		}

		// A remembered target is dropped as soon as it leaves line of sight.
		if (target != null) {
			if (!level.hasLineOfSight(this, target)) {
				target = null;
			}
		}
	}

	public final EncounterLog getEncounters() { return encounters; }

	public final int getMaxDepth() {
		return maxDepth;
	}
	public final void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public final void setName(String str) {
		if (dead || str == null) return;
		str = StringUtil.capitalize(str);

		// Both lists grow at the front, so index 0 is always the newest message.
		messageLog.insertElementAt(str, 0);
		recentMessages.insertElementAt(str, 0);

		final int MAX_RECENT = 20;
		if (recentMessages.size() > MAX_RECENT) {
			// After the insert, index 20 holds the oldest entry, so removing it keeps exactly 20.
			recentMessages.removeElementAt(MAX_RECENT);
		}

		// The message that first finds the player dead is still logged; only later ones are
		// ignored.
		if (isDead()) {
			dead = true;
		}
	}

	public final Vector getMessageLog() {
		return messageLog;
	}
	public final Vector getRecentMessages() {
		return recentMessages;
	}

	public final int disarmTrap(Level level, int x, int y) {
		// A cell without flag 80 costs an ordinary move and nothing else happens.
		if (!level.hasFlag80(x,y)) {
			return getMoveCost();
		}
		// On a true roll the cell is entered instead, or opened when its tile type is 17;
		// otherwise the trap is removed, 5 experience is granted and the disarm cost is returned.
		if (RandomUtil.nextBoolean(getLevel() + 2)) {
			if (level.getTileType(x,y) == 17) {
				return openDoor(level, x, y);
			} else {
				return moveTo(level, x, y);
			}
		} else {
			if (level.getTileType(x,y) == 17) {
				level.setTile(x, y, (byte) 18);
			} else {
				level.setDefaultTile(x, y);
			}
			addExperience(5);
			setName(Messages.get("PLAYER_DISARMED"));
			return getActionCost(ActionCost.DISARM_TRAP);
		}
	}

	public final void searchSurroundings(Level level, boolean thorough) {
		// A thorough search adds 3 to the roll bound, and so does each point of character level.
		int bonus = 0;
		if (thorough) bonus = 3;

		int minx = getGridX() - 1;
		int maxx = getGridX() + 1;
		int miny = getGridY() - 1;
		int maxy = getGridY() + 1;
		// The 3 by 3 block around the player, including the player's own cell, is searched; a
		// success clears flag 10 on that cell.
		for (int x = minx; x <= maxx; x++) {
			for (int y = miny; y <= maxy; y++) {
				if (level.hasFlag10(x,y)) {
					int roll = 4 + getLevel() + bonus;
					int dice = RandomUtil.nextInt(roll);
					if (dice > 5) {
						setName(Messages.get("PLAYER_FOUNDSOMETHING"));
						level.clearFlag10(x,y);
					}
				}
			}
		}
	}

	/**
	 * Type 20 needs magic capacity or a light source, type 19 needs isWalker, types 8 and 10 need
	 * flag 32, and every other type is allowed.
	 */
	private boolean canUseItem(Item item) {
		if (item.getType() == 20) {
			if (magic.getMax() > 0 || item.isLightSource()) {
				return true;
			}
		} else if (item.getType() == 19) {
			return isWalker();
		} else if (item.getType() == 10 || item.getType() == 8) {
			return hasFlag(32);
		} else {
			return true;
		}
		return false;
	}

	public final void addStatsOf(Entity entity) {
		super.addStatsOf(entity);

		if (entity.isLightSource()) {
			// The radius counts light sources whose stats are added, so adds and subtracts must
			// stay paired.
			visionRadius++;
		}
	}
	public final void subtractStatsOf(Entity entity) {
		super.subtractStatsOf(entity);
		
		if (entity.isLightSource()) {
			visionRadius--;
		}
	}

	public final int useItem(Game game, Item item) {
		if (canUseItem(item) == false) {
			setName(Messages.format("ACTION_USE_FAILED", item.getArticleName(false)));
			return 0;
		}

		// cannot equip a shield while wielding a two-handed weapon
		Item wpn = equipment.getItemInSlot(0);
		Entity old2;
		// The item in slot 1 is remembered before equipping, so a message can report when the new
		// item displaced it.
		boolean reset = (old2 = equipment.getItemInSlot(1)) != null;
		if (item.getType() == 11 && wpn != null && wpn.isTwoHanded()) {
			setName(Messages.format("ACTION_USE_NOSHIELD_TWOHANDER", wpn.getArticleName(false)));
			return 0;
		}

		// Equipping is tried first; the eating and using branches below are reached only when
		// tryEquip fails.
		if (equipment.tryEquip(item)) {
			if (reset && equipment.isSlotFilled(1) == false) {
				setName(Messages.format("ACTION_EQUIP_SHIELD_REMOVED", old2.getArticleName(false)));
			}

			// Types 21, 22 and 23 are announced as changing an ability, and any other equipped
			// item gets the plain equip message.
			if (item.getType() == 23 ||
				item.getType() == 22 ||
				item.getType() == 21) {
				setName(Messages.format("ACTION_EQUIP_CHANGE_ABILITY",
					item.getArticleName(false)
				));
			} else {
				setName(Messages.format("ACTION_EQUIP", item.getArticleName(false)));
			}

			return getActionCost(ActionCost.EQUIP);

		} else if (item.getType() == 24) {
			// Eating adds the item's stats to the player, takes one unit from the stack, and
			// applies each eat spell with power 5 and no caster.
			addStatsOf((Entity) item);
			inventory.splitItem(item, 1);

			setName(Messages.format("ACTION_USE_COMESTIBLE", item.getArticleName(false)));

			Effect[] spells = item.getSpells(ActionCost.EAT);
			if (spells != null) {
				for (int i = 0; i < spells.length; i++) {
					spells[i].apply(game.getLevel(), null, this, item, 5, false);
				}
			}

			return getActionCost(ActionCost.EAT);

		} else if ((item.getType() == 18 ||
			item.getType() == 20 ||
			item.getType() == 19) && canUseItem(item)) {

			// Only items that have charges are checked here, and an empty one is refused without
			// using time.
			if (item.hasCharges()) {
				if (item.getCharges() == 0) {
					setName(Messages.format("ACTION_USE_NOCHARGES", item.getArticleName(false)));
					return 0;
				}
			}

			Effect[] spells = item.getSpells(ActionCost.USE);
			if (spells != null) {
				// Only the first spell decides targeting: if it is targetable, the game takes
				// over, either on the item alone or at the player's cell, and 0 time is returned;
				// otherwise the item is used on the player.
				if (spells[0].isTargetable()) {
					if (spells[0].isItemOnly()) {
						game.applyItemEffect(item);
					} else {
						game.applyItemAt(item,
							new Position(getGridX(), getGridY())
						);
					}
					return 0;
				} else {
					return useItemOn(game, item, this);
				}
			}
		}

		setName(Messages.format("ACTION_USE_FAILED", item.getArticleName(false)));
		return 0;
	}

	public final int useItemOn(Game game, Item item, Entity target) {
		Level level = game.getLevel();
		
		// Spells are looked up by the item's own use action, not by a fixed action.
		Effect[] spells = item.getSpells(item.getUseAction());

		if (spells != null) {
			// An offensive first spell may not be aimed at the player or at a friendly creature.
			if (spells[0].isOffensive() && this == target) {
				setName(Messages.get("ACTION_USE_NOTONSELF"));
				return 0;
			} else if (spells[0].isOffensive() && target.isFriendly()) {
				setName(Messages.format("ACTION_USE_NOTONFRIENDLY", target.getArticleName(false)));
				return 0;
			}
		}

		if (item.getType() == 18 && canUseItem(item)) {
			// One unit is split off before casting, and the result is that of the last spell; if
			// that result is 0, the unit is put back into the inventory.
			Item split = getInventory().splitItem(
				item, 1);
			int result = 0;
			if (spells != null) {
				for (int i = 0; i < spells.length; i++) {
					result = castSpellAt(level, target, spells[i], 5+getLevel());
				}
			}
			if (result == 0) {
				getInventory().addItem(split);
			}
			return result;
		} else
		if (item.getType() == 20 && canUseItem(item)) {
			if (item.getCharges() == 0) {
				setName(Messages.format("ACTION_USE_NOCHARGES", item.getArticleName(false)));
				return 0;
			}
			// The charge is spent before casting and is not refunded, even when every cast returns
			// 0.
			item.getChargeValue().addValue(-1);

			int result = 0;
			if (spells != null) {
				for (int i = 0; i < spells.length; i++) {
					result = castSpellAt(level, target, spells[i], 5+getLevel());
				}
			}

			return result;
		} else
		if (item.getType() == 19 && canUseItem(item)) {
			int result = 0;
			if (spells != null) {
				for (int i = 0; i < spells.length; i++) {
					result = castSpellAt(level, target, spells[i], 5+getLevel());
				}
			}

			return result;
		} else
		if (item.getType() == 8 && canUseItem(item)) {
			if (target.isFriendly()) {
				setName(Messages.format("ACTION_USE_NOTONFRIENDLY", target.getArticleName(false)));
				return 0;
			}
			// Chebyshev distance counts diagonal steps as 1, so a distance of 0 means the target
			// stands on the player's cell.
			int dist = Position.chebyshevDistance(
				getGridX(), getGridY(),
				target.getGridX(), target.getGridY()
			);
			if (dist <= 0) {
				setName(Messages.get("ACTION_USE_NOTONSELF"));
				return 0;
			}

			// The item in slot 8 supplies the launcher's attack bonus.
			Entity applyEnchantsFrom = equipment.getItemInSlot(8);
			if (item.isStackable()) {
				Item split = getInventory().splitItem(item, 1);
				// When the last missile of the stack is taken, slot 9 is emptied.
				if (item.getEnergy() <= 0) {
					getEquipment().clearSlot(9);
				}
				item = split;
			}

			// For example, level 3, attack value 2 of max 4, distance 4, launcher attack 1 and
			// missile attack 1 give 3 + 2 - 2 + 1 + 1 = 5; an adjacent target then loses 5 more.
			int mod = getLevel() - (getAttack().getValue() - getAttack().getMax()) - dist/2
				+ applyEnchantsFrom.getAttack().getValue() + item.getAttack().getValue();

			if (dist == 1) mod -= 5;

			Log.write("Player.use() rangedweapon. mod = " + mod);

			// The missile's own spells follow only a hit that did damage and left the target
			// alive, with the missile's power; the ranged attack cost is charged whether or not it
			// hits.
			if (Effect.RANGED_DAMAGE.apply(level, this, target, this, mod, false) > 0) {
				// then apply effects
				if (!target.isDead()) {
					if (spells != null) {
						for (int i = 0; i < spells.length; i++) {
							spells[i].apply(level, this, target, item, item.getPower(), false);
						}
					}
				}
			}

			return getActionCost(ActionCost.RANGED_ATTACK);
		}

		setName(Messages.format("ACTION_USE_FAILED", item.getArticleName(false)));
		return 0;
	}

	public final int moveTo(Level level, int tox, int toy) {
		int result = 0;
		// Only when the base move returns 0 does the code look at what blocks or occupies the
		// target cell.
		if ((result = super.moveTo(level,tox,toy)) == 0) {
			Creature2 occupant = level.getCreatureAt(tox,toy);
			Log.write("Player.move() " + tox + ":" + toy + " " + occupant);

			String tileName = level.describeTile(tox, toy).toLowerCase();

			// Tile type 28 can be pushed only straight, and only when the cell beyond it is
			// passable or holds a creature.
			if (level.getTileType(tox, toy) == 28) {
				Direction dir = Direction.toward(this, tox, toy);
				if (dir.isDiagonal()) {
					setName(StringUtil.capitalize(
						Messages.format("ACTION_MOVE_NODIAGONALPUSH", tileName)
					));
					return 0;
				}
				if (level.isPassable(tox+dir.dx, toy+dir.dy) ||
					level.hasCreature(tox+dir.dx,toy+dir.dy)
				) {
					// The pushed cell takes the tile type of the cell beyond, any item or creature
					// there is pulled back into it and woken if asleep, and the cell beyond
					// becomes type 28.
					level.setTile(tox, toy, level.getTileType(tox+dir.dx, toy+dir.dy));

					Item iAt = level.getItemAt(tox+dir.dx,toy+dir.dy);
					Creature2 cAt = level.getCreatureAt(tox+dir.dx,toy+dir.dy);
					
					if (iAt != null) {
						level.moveItem(iAt, tox, toy);
					}
					if (cAt != null) {
						level.moveCreature(cAt, tox ,toy);
						if (cAt.isAsleep()) {
							cAt.wakeUp();
						}
					}

					level.setTile(tox+dir.dx, toy+dir.dy, (byte) 28);
					// The player steps into the vacated cell only when no creature was pulled back
					// into it.
					if (cAt == null) level.moveCreature(this, tox, toy);

					return getActionCost(ActionCost.MOVE);
				} else {
					setName(StringUtil.capitalize(
						Messages.format("ACTION_MOVE_BLOCKING", tileName)
					));
					return 0;
				}
			} else if (occupant != null) {
				// Allies trade places, friendly creatures start an interaction, and anything else
				// is attacked and has its movement class set to 4.
				if (occupant.isAllied()) {
					level.swapCreatures(this, occupant);
					setName(Messages.format("ACTION_MOVE_SWAP", occupant.getArticleName(false)));
					result = getActionCost(ActionCost.MOVE);

				} else if (occupant.isFriendly()) {
					Game.getInstance().interactWith(occupant);
					result = getActionCost(ActionCost.MOVE);
				} else if (occupant == this) {
					setName(Messages.get("ACTION_MOVE_FAILED"));
				} else {
					result = attackCreature(occupant, level);
					occupant.setMovementClass((short)4);
				}
			} else {
				setName(Messages.format("ACTION_MOVE_BLOCKING", StringUtil.capitalize(tileName)));
			}
		}

		// A passive search runs after every move attempt, including ones that failed or cost no
		// time.
		searchSurroundings(level, false);

		return result;
	}

	public final int act(Level level, Player player) {
		return 0;
	}

	public final byte getKind() { return 2; }

	public final Item getWeapon() {
		return equipment.getItemInSlot(0);
	}

	public final int addExperience(int xp) {
		int curlvl = getLevel();
		super.addExperience(xp);
		// A dead player gets no popup and no level-up handling, and the result is 0.
		if (isDead()) return 0;

		final Game game = Game.getInstance();
		
		// The popup shows the amount passed in, even when the gain is cut below.
		final Popup popup = new Popup("+" + xp + " xp", this);
		game.getEventQueue().post(popup);

		int newlvl = getLevel();
		if (curlvl < newlvl) {
			if (newlvl - curlvl >= 2) {
				// When one gain crosses two or more level thresholds, it is cut to just below the second,
				// so one level is gained at a time.
				int diff = getExperience() - (experienceForLevel(curlvl + 2) - 1);

				super.addExperience(-diff);
				newlvl = curlvl + 1;
			}
			
			String msg = Messages.format("PLAYER_LEVELUP", newlvl);
			setName(msg);
			
			boolean show = false;
			// The level-up screen is shown when any of the five class ability values passes
			// checkAbility at the new level; one heal is applied on every level-up.
			if (this.checkAbility(ClassData.getTemplate(templateIndex).strength) ||
				this.checkAbility(ClassData.getTemplate(templateIndex).dexterity) ||
				this.checkAbility(ClassData.getTemplate(templateIndex).intelligence) ||
				this.checkAbility(ClassData.getTemplate(templateIndex).wisdom) ||
				this.checkAbility(ClassData.getTemplate(templateIndex).constitution) ) {
				show = true;
			}
			if (show) {
				game.showLevelUp();
			}

			Effect.HEAL.apply(game.getLevel(), null, this, null, 1, false);
		}

		return getExperience();
	}

	public final int getVisionRadius() {
		return visionRadius;
	}

	/**
	 * The divisor comes from the largest of the class's strength, dexterity, intelligence and
	 * wisdom, floored at 0. For example, a largest value of 6 and an ability of 3 give (6 + 3 - 3)
	 * / 3 = 2, so the check passes on even levels. An ability of 0 never passes.
	 */
	public final boolean checkAbility(int abilityLevel) {
		if (abilityLevel == 0) return false;
		
		int diff = Math.max(0, ClassData.getTemplate(templateIndex).strength);
		diff = Math.max(diff, ClassData.getTemplate(templateIndex).dexterity);
		diff = Math.max(diff, ClassData.getTemplate(templateIndex).intelligence);
		diff = Math.max(diff, ClassData.getTemplate(templateIndex).wisdom);

		diff = (diff + 3 - abilityLevel)/3;
		// A divisor below 1 is raised to 1, so the check then passes at every level.
		diff = Math.max(1, diff);

		if (getLevel() % diff == 0) return true;

		return false;
	}

	protected final void onSpellCast(Effect spell, Entity target) {
		super.onSpellCast(spell, target);
		Log.write("Player.notifySpellCastSuccess()");
		final Game game = Game.getInstance();
		final SpellCastEvent evt = new SpellCastEvent(spell, target, this);
		game.getEventQueue().post(evt);
	}
	public final void onDamageTaken(Entity attacker, int damage) {
		Game game = Game.getInstance();
		Popup popup = new Popup(-(damage) + "", this, 0xFF0000);
		game.getEventQueue().post(popup);
		
		// For example, max HP 30 warns at 10 or less, and max HP 5 warns at 2 or less.
		int hpLowWarn = Math.max(2, getHitPoints().getMax()/3);
		
		Log.write("HP WARN " + hpLowWarn);
		if (getHitPoints().getValue() <= hpLowWarn) {
			setName("{c:255:0:0}" + Messages.get("PLAYER_LOWHITPOINTS"));
		}
		
		Entity armor = getEquippedItem(14);
		Log.write("Player.notifyDamageTaken() " + armor);
		if (armor == null || attacker == null) return;
		// The armor triggers when a 1 to 10 roll plus the level reaches 8. super.onDamageTaken is
		// reached only when armor is worn and the roll passes.
		if (RandomUtil.nextInRange(1, 10) + getLevel() < 8) return;

		setName(Messages.format("PLAYER_ABILITY_USEON", armor.getArticleName(false), attacker.getArticleName(false)));
		Effect[] spells = armor.getSpells(ActionCost.USE);
		for (int i = 0; spells != null && i < spells.length; i++) {
			// Armor spells fire back at the attacker with twice the damage taken as their power.
			spells[i].apply(game.getLevel(), this, attacker, this, damage<<1, false);
		}
		
		super.onDamageTaken(attacker, damage);
	}

	public final void onDamageDealt(Entity enemy, int damage) {
		// The enemy becomes the target even when no damage was dealt, while the popup and shield
		// effects need damage above 0.
		target = enemy;
		if (damage > 0) {
			Game game = Game.getInstance();
			Popup popup = new Popup(-(damage) + "", enemy);
			game.getEventQueue().post(popup);

			Entity shield = getEquippedItem(12);
			if (shield != null) {
				Effect[] spells = shield.getSpells(ActionCost.USE);
				for (int i = 0; spells != null && i < spells.length; i++) {
					// Shield spells in slot 12 apply with twice the damage dealt as their power.
					spells[i].apply(game.getLevel(), this, enemy, this, damage<<1, false);
				}
			}
		}
	}

	public final void onMagicDamageDealt(Entity victim, int damage) {
		Log.write("Player.notifyMagicDamageDealt() " + victim.getGenderedName(false) + " " + damage);

		Game game = Game.getInstance();
		Popup popup = new Popup(-damage + "", victim);
		game.getEventQueue().post(popup);

		this.target = victim;

	}

	public final void onKill(Entity corpse) {
		Log.write("Player.notifyKillTarget() " + corpse.getGenderedName(false));
		// Every kill grants the corpse's experience; a neutral corpse is also counted, and the
		// first kill of its kind grants that experience a second time.
		int xp = corpse.getExperience();
		addExperience(xp);

		if (corpse.isNeutral()) {
			int kills = encounters.recordKill((Creature2) corpse);
			String str = null;
			if (kills == 1) {
				addExperience(xp);
				
				str = Messages.format("PLAYER_FIRSTKILL",
					corpse.getSingularName(false)
				);
				str += " (" +xp + "xp)";
			} else {
				str = Messages.format("PLAYER_KILL",
					corpse.getArticleName(false)
				);
				str += " (" +xp + "xp)";
			}
			setName(str);
		}

		// Ring spells in slot 13 apply to the corpse with twice the character level as their
		// power, and the target is cleared afterwards.
		Entity ring = getEquippedItem(13);
		if (ring != null) {
			Effect[] spells = ring.getSpells(ActionCost.USE);
			for (int i = 0; spells != null && i < spells.length; i++) {
				spells[i].apply(Game.getInstance().getLevel(), this, corpse, this, getLevel()<<1, false);
			}
		}
		target = null;
	}

	public final String getStatusString(boolean multiline) {
		String str = super.getStatusString(multiline);

		if (multiline) {
			str += "  XP:";
		} else {
			str += "  ";
		}
		
		// For example, 100 experience for the current level, 250 for the next and 160 held show as
		// 60/150.
		int curlvl = experienceForLevel(getLevel());
		int nextlvl = experienceForLevel(getLevel() + 1);
		str += (getExperience() - curlvl) + "{c:180:180:180}/{c}" + (nextlvl - curlvl);
		return str;
	}
}
