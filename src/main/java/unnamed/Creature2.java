package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Base class for any simulated entity that can perform actions within the
 * dungeon.
 */
public abstract class Creature2 extends Entity
{
	protected Inventory inventory = null;
	protected ItemRules equipment = null;
	/**
	 * Initialize a new Creature from a template.
	 * Creates instances of any items initially in the Creatures inventory.
	 * @param template to initialize Creature from
	 */
	public Creature2(CreatureTemplate template)
	{
		super(template, false);
		inventory = new Inventory(this);
		equipment = new ItemRules(this);
		// subTemplates and summonedIds are parallel arrays. summonedIds[i] copies of
		// subTemplates[i] are created, and a count of 0 adds none.
		for ( int i = 0; i < template.subTemplates.length; i++ )
			for ( int count = 0; count < template.summonedIds[i]; count++ )
				inventory.addItem(new Item(template.subTemplates[i], true));
	}
	/**
	 * Create a new Creature that is a copy of an existing
	 * @param other to copy from
	 */
	public Creature2(Entity other)
	{
		super(other);
		// Inventory and equipment start empty and are not copied from other.
		inventory = new Inventory(this);
		equipment = new ItemRules(this);
	}
	/**
	 * Load a Creature from a datastream.
	 * @param stream to load from
	 */
	public Creature2(SaveReader stream) throws IOException
	{
		super(stream);
		// The read order must match save(): base state, then inventory, then equipment. Changing
		// either side alone breaks loading.
		inventory = new Inventory(this, stream);
		equipment = new ItemRules(this, stream);

		// fallAsleep schedules a fresh SleepEvent, so a creature saved while this flag was set
		// gets its sleep event back on load. It also sets the flag again and posts the sleep
		// message.
		if ( hasFlag(131072) )
			fallAsleep();
	}
	/**
	 * @return true if the magic resistance is above zero
	 */
	public final boolean isMagicResistant()
		{ if ( getMagicResistance() > 0 ) return true; return false; }
	/**
	 * @return magic resistance plus one per active equipped item, at most 4
	 */
	public final int getMagicResistance()
	{
		int count = super.getMagicResistance();
		Enumeration items = equipment.getItems();
		while ( items.hasMoreElements() )
		{
			Item item = (Item)items.nextElement();
			if ( item.isMagicResistant() ) count++;
		}
		// Base 2 with three active equipped items gives min(4, 5) = 4.
		return Math.min(4, count);
	}
	/**
	 * Save Creature state to a datastream.
	 * @param stream to save to
	 */
	public void save(SaveReader stream) throws IOException
	{
		super.save(stream);
		// This order is the one the stream constructor reads back.
		inventory.save(stream);
		equipment.save(stream);
	}
	/**
	 * @param item to check for
	 * @return true if Item is equipped
	 */
	public final boolean isEquipped(Item item)
		{ return equipment.contains(item); }
	/**
	 * Attempt to drop an item from inventory to the map.
	 * Items are removed from inventory.
	 * If a stackable item is dropped onto a tile that already contains
	 * a matching stackable item, the stack is added to the existing item.
	 * @param map to drop item on
	 * @param item to drop
	 * @param count number to drop
	 * @return cost of action in turns
	 */
	public final int dropItem(Level map, Item item, int count)
	{
		Item item2 = null;
		// The check runs before anything leaves inventory, so a refused drop changes nothing and
		// costs no turns.
		if ( (item2 = map.getItemAt(getGridX(), getGridY())) != null && !item.canStackWith(item2) )
		{
			// stack can be added to another stack
			// otherwise, cannot be dropped
			setName(Messages.get("DROP_FLOORFULL"));
			return 0;
		}
		// if the whole stack is dropped, unequip it
		if ( count == item.getEnergy() )
			equipment.remove(item);
		// create new item to drop
		// remove required number from inventory
		Item subItem = inventory.splitItem(item, count);
		// add to existing stack or place new to map
		if ( item2 != null )
			item2.addEnergy(subItem.getEnergy());
		else
			map.placeItem(subItem, getGridX(), getGridY());
		// update message
		if ( (count = subItem.getEnergy()) == 1 )
			setName(Messages.format("DROP_OK_SINGLE", subItem.getSingularName(false)));
		else
			setName(Messages.format("DROP_OK_MANY", subItem.getEnergy(), subItem.getPluralName(false)));
		return getActionCost(ActionCost.ITEM);
	}
	/**
	 * Drop all of a stackable item.
	 * @param map to drop stack on
	 * @param item to remove
	 * @return cost of operation in turns
	 */
	public final int dropStack(Level map, Item item)
		{ return dropItem(map, item, item.getEnergy()); }
	/**
	 * Remove (take off) an equipped item.
	 * Update message log and return action cost.
	 * @param item to remove
	 * @return cost of action in turns
	 */
	public final int unequipItem(Item item)
	{
		if ( equipment.remove(item) )
		{
			String name = item.getSingularName(false);
			if ( item.isUnique() )
				setName(Messages.format("ACTION_REMOVE_UNIQUE", name));
			else
				setName(Messages.format("ACTION_REMOVE", name));
			return getActionCost(ActionCost.REMOVE);
		}
		return 0;
	}
	/**
	 * @param actionType type of action
	 * @return adjusted turn cost falling as resistance increases
	 */
	protected int getActionCost(ActionCost actionType)
		{ return (actionType.getCost() / 2 + actionType.getCost() / 2 / Math.max(1, speed.getValue())); }
	/**
	 * @return amount of gold carried
	 */
	public final int getGold()
	{
		// The same flag makes addGold a no-op, so the count reads as unlimited and is never
		// consumed.
		if ( hasFlag(16384) ) return Integer.MAX_VALUE;
		Entity ammo = null;
		if ( (ammo = inventory.findByTemplate(ClassData.getTemplate(17, 0).templateNumber)) == null )
			return 0;
		return ammo.getEnergy();
	}
	/**
	 * Add to the gold count; it never drops below zero.
	 * @param value amount to add
	 */
	public final void addGold(int value)
	{
		if ( hasFlag(16384) ) return;
		CreatureTemplate template = null;
		Entity ammo = null;
		ammo = inventory.findByTemplate((template = ClassData.getTemplate(17, 0)).templateNumber);
		if ( ammo == null ) (ammo = inventory.addItem(new Item(template, true))).setEnergy(0);
		ammo.addEnergy(value);
		// The count is clamped so a large negative value leaves zero, never a negative count.
		if ( ammo.getEnergy() < 0 )
			ammo.setEnergy(0);
	}
	/**
	 * Attempt to pick up an item currently on the map.
	 * If a stackable item already exists in inventory, this item is added
	 * to that stack and the map item is removed.
	 * @param map current dungeon map
	 * @return action cost in turns
	 */
	public final int pickUpItem(Level map)
	{
		Item item = null;
		// test for an item on this tile
		if ( (item = map.getItemAt(getGridX(), getGridY())) != null )
		{
			// Zero-weight items are always accepted, even when the creature is already over
			// capacity.
			if ( item.getWeight() != 0 && item.getWeight() + inventory.getTotalWeight() > getCarryCapacity() )
			{
				// inventory full
				setName(Messages.get("INVENTORY_FULL"));
				return 0;
			}
			// inventory not full
			// transfer item to inventory and remove from map
			map.removeItem(item);
			// Read before addItem, because the item may be merged into an existing stack and
			// inventoryItem can then hold a larger total.
			int originalQuantity = item.getEnergy();
			Item inventoryItem = inventory.addItem(item);
			// update message
			if ( inventoryItem.isUnique() )
				setName(Messages.format("ACTION_PICKUP_UNIQUE", inventoryItem.getArticleName(false), ""+inventoryItem.getEnergy()));
			else if ( originalQuantity <= 1 )
				setName(Messages.format("ACTION_PICKUP", inventoryItem.getArticleName(false)));
			else
			{
				setName(Messages.format("ACTION_PICKUP_MANY", inventoryItem.getPluralName(false), originalQuantity));
			}
			return getActionCost(ActionCost.ITEM);
		}
		setName(Messages.get("ACTION_PICKUP_NOTHING"));
		return 0;
	}
	/**
	 * Add an item to an inventory
	 * @param item to add
	 */
	public final void addToInventory(Item item)
		{ inventory.addItem(item); }
	/**
	 * @return inventory reference
	 */
	public final Inventory getInventory()
		{ return inventory; }
	/**
	 * @return list of equipped items
	 */
	public final ItemRules getEquipment()
		{ return equipment; }
	/**
	 * Get an item equipped in a slot.
	 * @param slot to get item from
	 * @return item equipped in slot
	 */
	public final Item getEquippedItem(int slot)
		{ return equipment.getItemInSlot(slot); }
	/**
	 * @return total weight allowed in inventory
	 */
	public final int getCarryCapacity()
		{ return (5 + ClassData.getTemplate(templateIndex).carryBase + (getLevel() << 1)); }
	/**
	 * Set HP to zero and remove the Creature from the map without
	 * dropping its inventory.
	 */
	public final void dieSilently()
	{
		hitPoints.setCurrent(0);
		Level map = Game.getInstance().getLevel();
		// remove myself from the map
		map.removeCreature(this);
		setName(Messages.get("YOU_DIED"));
	}
	/**
	 * Remove the Creature from the map and drop its inventory.
	 */
	public final void die()
	{
		Log.write("Creature.die() " + getSingularName(false) + " " + getSerial());
		Level map = Game.getInstance().getLevel();
		// remove myself from the map
		map.removeCreature(this);
		setName(Messages.get("YOU_DIED"));

		// The player leaves the map without the area effect and keeps his inventory.
		if ( isPlayer() )
			return;

		// The position is captured after removeCreature, and every dropped item is placed relative
		// to it.
		byte gridX = getGridX(), gridY = getGridY();

		// unarmed creatures may trigger an area effect
		if ( isUnarmed() && RandomUtil.nextInRange(1, 10) + getExperience() > 15 )
			ItemFactory.spawnAround(1, getExperience() / 5, map, gridX, gridY, gridX, gridY);

		// drop all inventory items
		while ( !inventory.isEmpty() )
		{
			// Each pass removes one item, so the loop ends. An item that finds no open tile in the
			// surrounding 3x3 area is not placed anywhere.
			Item item = inventory.removeFirst();
			// check tile
			if ( map.hasEntityFlagTile(this.getGridX(), this.getGridY()) )
			{
				// find open space to drop item on
				Position pos = null;
				if ( (pos = map.findOpenTile(gridX - 1, gridY - 1, gridX + 1, gridY + 1)) != null )
					map.placeItem(item, (byte)pos.x, (byte)pos.y);
			}
			else
				map.placeItem(item, gridX, gridY);
		}
	}
	/**
	 * @return move cost in turns
	 */
	public final int getMoveCost()
		{ return getActionCost(ActionCost.MOVE); }
	/**
	 * Move by a relative amount in grid space.
	 * @param map to move (open doors, etc.) on
	 * @param input move direction
	 */
	public int moveBy(Level map, Direction input)
		{ return moveTo(map, getGridX() + input.dx, getGridY() + input.dy); }
	/**
	 * Move to an absolute position in grid space.
	 * Moves if the tile is passable, otherwise tries to open, unlock or
	 * bash a door on it.
	 * @param map to move on
	 * @param x to move to
	 * @param y to move to
	 * @return action cost in turns
	 */
	public int moveTo(Level map, int x, int y)
	{
		// valid position?
		if ( x < 0 || y < 0 || x > 42 || y > 20 )
			return 0;
		// can move to tile?
		if ( map.isPassable(x, y) )
		{
			map.moveCreature(this, x, y);
			return getActionCost(ActionCost.MOVE);
		}
		byte tileType = 0;
		// test for door
		if ( (tileType = map.getTileType(x, y)) == 3 )
		{
			if ( hasFlag(512) )
				return openDoor(map, x, y);
			else
				return bashDoor(map, x, y);
		}
		else if ( tileType == 21 )
		{
			if ( hasFlag(512) )
				return openDoor(map, x, y);
			else
				return bashDoor(map, x, y);
		}
		else if ( tileType == 9 )
		{
			if ( hasFlag(512) )
			{
				// The argument grows by one every three levels: 1 at levels 0 to 2, 2 at levels 3
				// to 5.
				if ( RandomUtil.nextBoolean(1 + (getLevel() / 3)) )
					setName(Messages.get("PICKLOCK_FAILED"));
				else
				{
					setName(Messages.get("PICKLOCK_SUCCESS"));
					map.setTile(x, y, (byte)4);
				}
				// A pick attempt costs a door action whether or not it succeeds.
				return getActionCost(ActionCost.DOOR);
			}
			else
				return bashDoor(map, x, y);
		}
		else if ( tileType == 11 )
			return bashDoor(map, x ,y);
		else
			return 0;
	}
	/**
	 * Attempt to bash open a door.
	 * @param map to bash on
	 * @param x position to bash door on
	 * @param y position to bash door on
	 * @return cost of action in turns
	 */
	private int bashDoor(Level map, int x, int y)
	{
		// The success threshold rises from 4 to 7 depending on the tile type. Success replaces the
		// tile with type 10.
		int score = 4; byte tile = map.getTileType(x, y);
		if ( tile == 9 )
			score = 5;
		else if ( tile == 11 )
			score = 6;
		else if ( tile == 21 )
			score = 7;
		if ( RandomUtil.nextInRange(0, attack.getValue()) >= score )
		{
			setName(Messages.get("BASH_SUCCESS"));
			map.setTile(x, y, (byte)10);
		}
		else
			setName(Messages.get("BASH_FAILED"));
		// Bashing costs an attack action even when it fails.
		return getActionCost(ActionCost.MELEE_ATTACK);
	}
	/**
	 * Attempt to close a door.
	 * @param map to close door on
	 * @param x position of door to close
	 * @param y position of door to close
	 * @return cost of action in turns
	 */
	public final int closeDoor(Level map, int x, int y)
	{
		// test for open doors and close
		if ( map.getTileType(x, y) == 4 )
		{
			// A door closes only on an empty tile. A blocked close costs no turns.
			if ( map.isEmpty(x, y) )
			{
				map.setTile(x, y, (byte)3);
				return getActionCost(ActionCost.DOOR);
			}
			setName(Messages.get("CLOSE_BLOCKED"));
		}
		else if ( map.getTileType(x, y) == 22 )
		{
			if ( map.isEmpty(x, y) )
			{
				map.setTile(x, y, (byte)21);
				return getActionCost(ActionCost.DOOR);
			}
			setName(Messages.get("CLOSE_BLOCKED"));
		}
		else
			setName(Messages.get("CLOSE_NOTHING"));
		return 0;
	}
	/**
	 * Attempt to open a door.
	 * Also triggers spike traps and opens chests.
	 * @param map to apply to
	 * @param x position of door to apply to
	 * @param y position of door to apply to
	 * @return cost of action in turns
	 */
	public final int openDoor(Level map, int x, int y)
	{
		// test for closed doors and open
		if ( map.getTileType(x, y) == 3 )
		{
			// openDoor and closeDoor are inverse pairs: 3 and 4, 21 and 22.
			map.setTile(x, y, (byte)4);
			return getActionCost(ActionCost.DOOR);
		}
		else if ( map.getTileType(x, y) == 21 )
		{
			map.setTile(x, y, (byte)22);
			return getActionCost(ActionCost.DOOR);
		}
		else if ( map.getTileType(x, y) == 17 )
		{
			// take some damage
			hitPoints.addValue(-RandomUtil.nextInt(3));
			setName(Messages.get("OPEN_SPIKETRAP"));
			// After the damage the tile becomes 18, so the next open on this tile goes to the
			// chest branch instead of the trap.
			map.setTile(x, y, (byte)18);
			map.clearFlag10(x, y);

			return getActionCost(ActionCost.DOOR);
		}
		else if ( map.getTileType(x, y) == 18 )
		{
			// The tile changes before the roll, so each chest can be opened only once, whether or
			// not it held an item.
			map.setTile(x, y, (byte)26);
			Item item = null;
			if ( !RandomUtil.nextBoolean(10) )
			{
				// create a random item
				item = ItemFactory.createItem(map.getDepth(), map.getTheme(), 0);
				// place item on tile, but only if there isn't another object here already
				if ( !map.hasEntityFlagTile(x, y) )
					map.placeItem(item, (byte)x, (byte)y);
				// give some info to the player
				if ( item.getEnergy() > 1 )
					setName(Messages.format("OPENCHEST_FOUNDSTACK", item.getPluralName(false)));
				else if ( item.isUnique() )
					setName(Messages.format("OPENCHEST_FOUNDUNIQUE", item.getSingularName(false)));
				else
					setName(Messages.format("OPENCHEST_FOUNDSINGLE", item.getSingularName(false)));
			}
			else
			{
				// chest found is empty
				setName(Messages.get("OPENCHEST_EMPTY"));
			}
			return getActionCost(ActionCost.DOOR);
		}
		else
			setName(Messages.get("OPEN_NOTHING"));
		return 0;
	}
	/**
	 * Generate melee damage on another Creature.
	 * Apply Effect.MELEE_DAMAGE to the target.
	 * @param target to apply damage to
	 * @param map on which entities are based
	 * @return action cost in turns
	 */
	public final int attackCreature(Creature2 target, Level map)
	{
		// attack the creature
		if ( Effect.MELEE_DAMAGE.apply(map, this, target, this, 0, false) > 0 && !target.isDead() )
		{
			int accuracy = 0; Effect[] spell = null; Entity weapon = null;
			// apply secondary attack
			if ( (weapon = this.getWeapon()) != null )
			{
				spell = weapon.getSpells(ActionCost.MELEE_ATTACK);
				// Weapon spells roll with accuracy 5 + rating. Without a weapon the creature's own
				// spells use accuracy 0 and a null source item.
				accuracy = 5 + weapon.getRating();
			}
			else
				spell = this.getSpells(ActionCost.MELEE_ATTACK);
			// check for any spells attatched to the attack trigger
			if ( spell != null )
			{
				for ( int i = 0; i < spell.length; i++ )
					if ( spell[i].isOffensive() )
						spell[i].apply(map, this, target, weapon, accuracy, false);
			}
		}

		return getActionCost(ActionCost.MELEE_ATTACK);
	}
	/**
	 * @return pointer to current selected/equipped weapon or null if none
	 */
	public Item getWeapon()
		{ return null; }
	/**
	 * Attempt to cast a spell at another Creature.
	 * @param map containing spell
	 * @param target to cast spell at
	 * @param spell to cast
	 * @param power rating for spell
	 * @return action cost in turns
	 */
	public final int castSpellAt(Level map, Entity target, Effect spell, int power)
	{
		// An invalid target costs no turns.
		if ( !spell.appliesTo(target) )
		{
			Log.write("Creature.castSpell() invalid target");
			setName(Messages.format("CASTSPELL_INVALIDTARGET", spell.getName(), target.getArticleName(false)));
			return 0;
		}
		if ( hasFlag(128) )
			setName(Messages.format("CASTSPELL_TARGETED", target.getArticleName(false)));
		// apply spell
		int effect = spell.apply(map, this, target, this, power, false);
		Log.write("Creature.castSpell() effect = " + effect);
		// display cast message
		if ( effect == 0 )
		{
			// do critical failure
			if ( RandomUtil.nextInRange(0, magic.getValue()) == 0 )
			{
				setName(Messages.get("CASTSPELL_BACKFIRES"));
				// cast on self
				spell.apply(map, this, this, this, 0, false);
			}
			else
			{
				// simple spell failure
				setName(Messages.get("CASTSPELL_FIZZLES"));
			}
		}
		else
			onSpellCast(spell, target);
		return getActionCost(ActionCost.CAST);
	}
	/**
	 * Callback method fired when a spell is cast.
	 * @param spell Effect that was cast
	 * @param target that Effect was cast at
	 */
	protected void onSpellCast(Effect spell, Entity target)
		{ ; }
	/**
	 * Called when this Creature is attacked; wakes it if asleep.
	 */
	public void onDamageTaken(Entity attacker, int amount)
	{
		// The base handler runs before waking, so it still sees the sleeping state.
		super.onDamageTaken(attacker, amount);
		if ( hasFlag(131072) )
			wakeUp();
	}
	/**
	 * Make the Creature fall asleep.
	 */
	public final void fallAsleep()
	{
		Log.write("Creature.fallAsleep()");
		setName(Messages.get("EFFECT_SLEEP_FALLASLEEP"));
		setFlag(131072);
		// schedule the sleep event
		Game game = Game.getInstance();
		game.getEventQueue().post(new SleepEvent(game, this));
	}
	/**
	 * Wake the Creature up.
	 */
	public final void wakeUp()
	{
		Log.write("Creature.wakeUp()");
		setName(Messages.get("EFFECT_SLEEP_WAKEUP"));
		Game.getInstance().getEventQueue().post(new Popup("!", this));
		// The flag is cleared last, after the wake message and floating text have been queued.
		clearFlag(131072);
	}
	public final boolean isTargeted()		{ return hasFlag(128); }
	public final boolean isConfused()		{ return hasFlag(8192); }
	public final boolean isImmobile2()		{ return hasFlag(16384); }
	public final boolean isCritical()
		{ if ( hitPoints.getValue() << 2 <= hitPoints.getMax() ) return true; return false; }
	public final boolean isParalyzed()		{ return hasFlag(32768); }
	public final boolean isFlying2()		{ return hasFlag(262144); }
	public final boolean isAsleep()			{ return hasFlag(131072); }

	/**
	 * Attempt to use/read/drink a potion item.
	 * @param map to apply Item on
	 * @param item to apply
	 * @return cost in turns
	 */
	public int act(Level map, Player player)
		{ return 0; }
	/**
	 * @return empty suffix
	 */
	protected final String getSuffix()
		{ return ""; }
	/**
	 * @return empty prefix
	 */
	protected final String getPrefix()
		{ return ""; }
        /**
         * @param includeName if true use the long labels
         * @return status string intended for display in a panel
         */
        public String getStatusString(boolean includeName)
        {
		// HP setup
		int red = 255, green = red;
        	byte HP = hitPoints.getValue(), MHP = hitPoints.getMax();
		// HP colour
		int fraction = (MHP / 4);
		if ( HP > fraction << 1 )
			{ red = 255; green = 255; }
		else if ( HP > fraction )
			{ red = 255; green = 0; }
		else
			{ red = 0; green = 0; }
		String text = "{c:" + 255 + ":" + red + ":" + green + "}" + HP + "{c}{c:180:180:180}/{c}" + MHP;
		text = ((includeName) ? (" HP:" + text) : (" " + text));
		text += "  " + this.attack.getValue() + "{c:180:180:180}/{c}" + this.defense.getValue() + "{c:180:180:180}/{c}" + this.magic.getValue() + "{c:180:180:180}/{c}" + this.speed.getValue();
		if ( isPoisoned() )
			text += ((includeName) ? ("  " + Messages.get("STATUS_POISONED_SHORT")) : (" !P"));
		// done!
        	return text;
        }
	/**
	 * @return Creature kind
	 */
	public byte getKind()
		{ return 0; }
}
