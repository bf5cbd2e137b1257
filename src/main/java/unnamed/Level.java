package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The map of a single level.
 */
public final class Level
{
    /** Overlay tile of each cell, -1 when there is none */
    private byte[][] overlays = new byte[43][21];
    /**
     * Base tile type of each cell, used as the row index into the TileTypes tables, so every value
     * must be a valid tile type.
     */
    private byte[][] tiles = new byte[43][21];
    /**
     * Per-cell bit flags. Bits tested here: 1 seen, 2 visible, 4 passable, 8 wall (also blocks
     * line of sight), 0x20 blocked, 0x40 searched.
     */
    private short[][] tileFlags = new short[43][21];
    /**
     * Serial of the creature on each cell; -2 marks an empty cell, and isPassable, hasCreature and
     * line of sight all rely on that value.
     */
    private int[][] creatureIds = new int[43][21];
    /**
     * Serial of the item on each cell; -1 marks an empty cell. Only one item is referenced per
     * cell.
     */
    private int[][] itemIds = new int[43][21];

    // Entities on the map
    private Hashtable entities = new Hashtable();

    // Queue of creatures that need to act
    private ActorQueue actorQueue = new ActorQueue();

    // Game information
    private int depth = 1;
    private int theme;
    private long turn;

    // Default tile types of this map
    private short startX;
    /**
     * Despite the names, startX and startY index TileTypes.attributes, and setDefaultTile writes
     * startX as a tile, so both must be valid tile types.
     */
    private short startY;

    public Level()
    {
        // Initialize some stuff.
        for (int x = 0; x < 43; x++)
        {
            for (int y = 0; y < 21; y++)
            {
                // setTile also sets the overlay to -1 and loads the flags of tile 0 from
                // TileTypes.
                this.setTile(x, y, (byte) 0);
            }
        }
    }

    /**
     * The grid is 43 cells wide, so valid x runs 0..42.
     */
    public static int clampX(int x)
    {
        if (x < 0)
            return 0;
        else if (x > 42)
            return 42;
        else
            return x;
    }

    /**
     * The grid is 21 cells high, so valid y runs 0..20.
     */
    public static int clampY(int y)
    {
        if (y < 0)
            return 0;
        else if (y > 20)
            return 20;
        else
            return y;
    }

    public final void setDefaultTiles(short startX, short startY)
    {
        this.startX = startX;
        this.startY = startY;
    }

    public final Enumeration getEntities()
    {
        return this.entities.elements();
    }

    public final void setTurn(long turn)
    {
        this.turn = turn;
    }

    public final long getTurn()
    {
        return this.turn;
    }

    public final void setTheme(int theme)
    {
        this.theme = theme;
    }

    public final int getTheme()
    {
        return this.theme;
    }

    /**
     * The themes handled are 1, 2, 4 and 8. Any other value, including 0, is named as a dungeon.
     */
    public final String getThemeName()
    {
        String name;

        switch (this.theme)
        {
            default:
            case 1:
                name = Messages.get("THEME_DUNGEON");
                break;
            case 2:
                name = Messages.get("THEME_SEWER");
                break;
            case 4:
                name = Messages.get("THEME_CAVE");
                break;
            case 8:
                name = Messages.get("THEME_FOREST");
                break;
        }

        return name;
    }

    /**
     * Reads fields in exactly the order and widths save writes them. The header is int, int, long,
     * short, short, which is 20 bytes.
     */
    public final void load(SaveReader in) throws IOException
    {
        // Clears entities and the actor queue left from the previous level; the grids are then
        // overwritten from the stream.
        this.reset();

        // Read the data
        this.depth = in.readInt();
        this.theme = in.readInt();
        this.turn = in.readLong();
        this.startX = in.readShort();
        this.startY = in.readShort();

        // Cells run x outer, y inner, 12 bytes each (1+1+2+4+4). 43*21 = 903 cells gives 10836
        // bytes, and save must use the same order.
        for (int x = 0; x < 43; x++)
        {
            for (int y = 0; y < 21; y++)
            {
                this.overlays[x][y] = in.readByte();
                this.tiles[x][y] = in.readByte();
                this.tileFlags[x][y] = in.readShort();
                this.creatureIds[x][y] = in.readInt();
                this.itemIds[x][y] = in.readInt();
            }
        }

        int numEntities = in.readInt();

        for (int i = 0; i < numEntities; i++)
        {
            // The kind byte must match what Entity.getKind writes in save: 0 Monster, 1 Item, 2
            // Usable.
            int kindId = in.readByte();

            switch (kindId)
            {
                case 0:
                    // addCreature schedules non-player creatures at the current Game time, so
                    // loaded actors restart from that time, not from a stored one.
                    this.addCreature(new Monster(in));
                    break;

                case 1:
                    this.addItem(new Item(in));
                    break;

                case 2:
                    this.addCreature(new Player(in));
            }
        }
    }

    public final void save(SaveReader out) throws IOException
    {
        out.writeInt(this.depth);
        out.writeInt(this.theme);
        out.writeLong(this.turn);
        out.writeShort(this.startX);
        out.writeShort(this.startY);

        for (int x = 0; x < 43; x++)
        {
            for (int y = 0; y < 21; y++)
            {
                out.writeByte(this.overlays[x][y]);
                out.writeByte(this.tiles[x][y]);
                out.writeShort(this.tileFlags[x][y]);
                out.writeInt(this.creatureIds[x][y]);
                out.writeInt(this.itemIds[x][y]);
            }
        }

        // The count is written before the entries. Hashtable enumeration order is unspecified, so
        // entity order can differ between saves of the same level.
        out.writeInt(this.entities.size());

        Enumeration enumeration = this.entities.elements();

        while (enumeration.hasMoreElements())
        {
            Entity entity = (Entity) enumeration.nextElement();
            out.writeByte(entity.getKind());
            entity.save(out);
        }
    }

    /**
     * Clears entities, the queue, overlays and id grids. Tiles, flags, depth, theme, turn and
     * start values are kept.
     */
    public final void reset()
    {
        this.entities.clear();
        this.actorQueue.clear();

        for (int x = 0; x < 43; x++)
        {
            for (int y = 0; y < 21; y++)
            {
                this.overlays[x][y] = -1;
                this.creatureIds[x][y] = -2;
                this.itemIds[x][y] = -1;
            }
        }

        System.gc();
    }

    public final int getDepth()
    {
        return this.depth;
    }

    public final void setDepth(int depth)
    {
        this.depth = depth;
    }

    /**
     * Friendly entities are cast to Item, so a friendly entity that is not an Item throws
     * ClassCastException.
     */
    public final void addEntity(Entity entity)
    {
        if (entity.isFriendly())
        {
            // Add as an item
            this.addItem((Item) entity);
        }
        else
        {
            // Add as a creature
            this.addCreature((Creature2) entity);
        }
    }

    /**
     * Keeps one item per cell. When the new item stacks, it is never registered and only its
     * quantity survives. Otherwise the old item is removed from the entity table as well as the
     * cell.
     */
    public final void addItem(Item newItem)
    {
        //check first if there is an item already here
        Item existingItem = getItemAt(newItem.getGridX(), newItem.getGridY());

        if (existingItem == null)
        {
            //if not then just place the item on the map
            this.itemIds[newItem.getGridX()][newItem.getGridY()] = newItem.getSerial();
            this.entities.put(new Integer(newItem.getSerial()), newItem);
        }
        else if (newItem.canStackWith(existingItem))
        {
            //if yes then check if new item will stack with pile
            existingItem.addEnergy(newItem.getEnergy());
        }
        else
        {
            // Remove the old item and set the new item
            this.removeItem(existingItem);

            this.itemIds[newItem.getGridX()][newItem.getGridY()] = newItem.getSerial();
            this.entities.put(new Integer(newItem.getSerial()), newItem);
        }
    }

    public final void placeItem(Item item, byte x, byte y)
    {
        item.setGridPosition(x, y);
        this.addItem(item);
    }

    /**
     * A creature already on the target cell is removed first, which also drops it from the actor
     * queue.
     */
    public final void addCreature(Creature2 creature)
    {
        byte x = creature.getGridX();
        byte y = creature.getGridY();
        int serial = creature.getSerial();

        //check first if there is a creature already here
       Creature2 existingCreature = getCreatureAt(x, y);

        if (existingCreature != null)
        {
            Log.info("Map.add() removing creature already at cell");
            this.removeCreature(existingCreature);
        }

        this.creatureIds[x][y] = serial;

        // When the serial is already registered, the existing object stays in the table while the
        // cell still receives the serial.
        if (!this.entities.containsKey(new Integer(serial)))
        {
            this.entities.put(new Integer(serial), creature);
        }
        else
        {
            Game.getInstance().showError("Tried to add creature " + creature + " with id " + serial + " but it already exist", null);
        }

        // Players are never put in the actor queue; everything else first acts at the current Game
        // time.
        if (!creature.isPlayer())
        {
            this.scheduleCreature(creature, Game.getInstance().getTime());
        }
    }

    public final void placeCreatureAt(Creature2 creature, Position position)
    {
    	// Coordinates are narrowed to byte, so the point must lie inside the grid.
    	this.placeCreature(creature, (byte) position.x, (byte) position.y);
    }

    public final void placeCreature(Creature2 creature, byte x, byte y)
    {
    	creature.setGridPosition(x, y);
    	this.addCreature(creature);
    }

    /**
     * Returns false and changes nothing when the target is not passable, which includes any cell
     * holding a creature. Confused creatures skip all traps and tile effects.
     */
    public final boolean moveCreature(Creature2 creature, int newX, int newY)
    {
        if (!this.isPassable(newX, newY))
        {
            Log.info("Map.move() not passable");
            return false;
        }

        // Clear creature from current location
        this.creatureIds[creature.getGridX()][creature.getGridY()] = -2;

        // The old cell was cleared above while getGridX/getGridY still returned it; doing that
        // after setGridPosition would clear the new cell instead.
        creature.setGridPosition((byte) newX, (byte) newY);

        // Set the creature on the new location
        this.creatureIds[creature.getGridX()][creature.getGridY()] = creature.getSerial();

        // Determine what traps interact with the creature on this tile
        byte tileType = this.getTileType(newX, newY);

        if (tileType == 8 && !creature.isConfused())
        {
            creature.setName(Messages.get("ACTION_MOVE_SPIKETRAP"));
            // Deals 2 damage. Afterwards only bit 0x10 of the cell is cleared; the tile stays type
            // 8.
            Effect.RANGED_DAMAGE.apply(this, null, creature, null, 2, true);

            // Clear the trap
            this.clearFlag10(newX, newY);
        }
        else if (tileType == 12 && !creature.isConfused())
        {
            // findRandomOpenTile returns only passable cells, so the nested move succeeds and
            // applies the destination's own traps and effects. The trap cell is then reset to the
            // default tile.
            Position point = this.findRandomOpenTile();
            creature.setName(Messages.get("ACTION_MOVE_TELETRAP"));
            this.moveCreature(creature, point.x, point.y);
            this.setDefaultTile(newX, newY);
        }
        else if (tileType == 13 && !creature.isConfused())
        {
            // Spawns items in a 7x7 box clamped to the map. For example, a trap at (1,19) uses x
            // 0..4 and y 16..20.
            ItemFactory.spawnAround(RandomUtil.nextInRange(1, 3), 0, this, Math.max(0, newX -3), Math.max(0, newY - 3), Math.min(42, newX + 3), Math.min(20, newY + 3));
            this.setDefaultTile(newX, newY);
            creature.setName(Messages.get("ACTION_MOVE_SUMMONTRAP"));
        }
        else if (tileType == 29 || tileType == 30)
        {
            if (!creature.isConfused())
            {
	            // Trapdoors (tiles 29 and 30) do nothing when depth is 10. Otherwise the tile
	            // becomes 30 and a non-player creature dies silently.
	            if (this.depth != 10)
	            {
		            // Show the hole
		            this.setTile(newX, newY, (byte) 30);
		            creature.setName(Messages.get("ACTION_MOVE_TRAPDOOR"));

		            if (creature.isPlayer())
		            {
		            	// Damage the player
					    Effect.RANGED_DAMAGE.apply(this, null, creature, null, 2, true);
		
					    if (!creature.isDead())
					    {
							// Tell the Game-class the level has changed
							Game.getInstance().setLevelChanged(true);
					    }
		            }
					else
					{
						Log.info("Map.move() " + creature.getName() + " fell through trapdoor");
						creature.dieSilently();
	    		    }
    		    }
            }
        }

        // Check if creature interacts with tile
        Effect spell = Effect.fromCode(TileTypes.attributes[this.tiles[newX][newY]][9]);

        // The tile is read again after trap handling, so the effect comes from the tile left
        // behind, e.g. 30 after a trapdoor or the default tile after a teleport. Column 9 holds
        // the spell code.
        if (spell != Effect.NONE && !creature.isConfused())
        {
            // Apply the tile's effect to the creature
            spell.apply(this, null, creature, null, 1, false);
        }

        return true;
    }

    /**
     * The loop has no bound, so at least one cell must be passable, empty and unblocked.
     */
    public final Position findRandomOpenTile()
    {
        byte x;
        byte y;

        // Loop until a passable, empty and unblocked tile has been found
        do
        {
            x = (byte) RandomUtil.nextInt(42);
            y = (byte) RandomUtil.nextInt(20);
        }
        while (!this.isPassable(x, y) || !this.isEmpty(x, y) || this.isBlocked(x, y));

        return new Position(x, y);
    }

    private void scheduleCreature(Creature2 creature, long time)
    {
        this.actorQueue.schedule(creature, time);
    }

    /**
     * Runs actors in queue order while the earliest scheduled time is below timeTarget. Dead
     * creatures are not rescheduled and leave the queue.
     */
    public final void runActors(Player playingCreature, long timeTarget)
    {
        if (!this.actorQueue.isEmpty())
        {
            long actorTime = 0L;

            do
            {
                // Get creature that is next to act
                actorTime = this.actorQueue.peekTime();

                if (actorTime < timeTarget)
                {
                    Creature2 creature = (Creature2) this.actorQueue.poll();

                    // Let the creature act
                    int tickCost = creature.act(this, playingCreature);

                    // If the creature isn't dead, reschedule it
                    if (!creature.isDead())
                    {
                        // Rescheduled from the creature's own slot, not the current time. A tick
                        // cost of zero or less keeps it below timeTarget, so it acts again in this
                        // same call.
                        this.scheduleCreature(creature, actorTime + tickCost);
                    }
                }
            }
            while (actorTime < timeTarget);
        }
    }

    /**
     * Delays a queued creature by tickCost relative to its current scheduled time.
     */
    public final void rescheduleCreature(Creature2 creature, int tickCost)
    {
        // Check if the creature is in the queue
        if (!this.actorQueue.contains(creature))
        {
            // Creatures not in the queue, such as players, are ignored.
            return;
        }

        // Calculate the new time to run the creature
        long newTickTime = this.actorQueue.getTime(creature) + tickCost;

        // First, remove the creature
        this.actorQueue.remove(creature);

        // And reschedule it
        this.actorQueue.schedule(creature, newTickTime);
    }

    public final Enumeration actorEnumeration()
    {
        return this.actorQueue.elements();
    }

    /**
     * Logs but still proceeds when the item is not registered. Returns whether it was removed from
     * the entity table.
     */
    public final boolean removeItem(Item item)
    {
        if (!this.entities.contains(item))
        {
            Log.warn("Map.remove() trying to remove item " + item + " that does not exist in the list of entities on this map");
        }

        // Remove the items from the tile it's on
        byte x = item.getGridX();
        byte y = item.getGridY();
        int serial = item.getSerial();

        // The cell is cleared only if it still references this serial, so an item that has since
        // replaced it is kept.
        if (this.itemIds[x][y] == serial)
        {
            this.itemIds[x][y] = -1;
        }

        // Remove the item from the list containing all items
        return (this.entities.remove(new Integer(serial)) != null) ? true : false;
    }

    /**
     * Removes a creature from the game world.
     *
     * @param creature  The creature to remove.
     *
     * @return  <code>true</code>, if the creature was removed from the game world.
     */
    public final boolean removeCreature(Creature2 creature)
    {
    	Log.info("Map.remove() " + creature.getName() + " " + creature.getSerial() + " " + creature.getGridX() + ":" + creature.getGridY());

        // Remove the creature from the tile it's on
        byte x = creature.getGridX();
        byte y = creature.getGridY();
        int serial = creature.getSerial();

        // Same guard as for items, so a cell now held by another creature is kept.
        if (this.creatureIds[x][y] == serial)
        {
            this.creatureIds[x][y] = -2;
        }

        // Remove the creature from the actor queue
        this.actorQueue.remove(creature);

        // Remove the creature from the list with all entities
        return (this.entities.remove(new Integer(serial)) != null);
    }

    /**
     * Replaces the whole cell state. The overlay goes to -1 and the flags are reloaded from column
     * 10, so seen, visible and searched bits are lost.
     */
    public final void setTile(int x, int y, byte tile)
    {
        this.overlays[x][y] = (byte) 0xFF;
        this.tiles[x][y] = tile;
        this.tileFlags[x][y] = TileTypes.attributes[tile][10];
    }

    public final void setDefaultTile(int x, int y)
    {
        // Uses startX as a tile type, narrowed to byte.
        this.setTile(x, y, (byte) this.startX);
    }

    public final byte getTileType(int x, int y)
    {
        return this.tiles[x][y];
    }

    public final byte getOverlay(int x, int y)
    {
    	return this.overlays[x][y];
    }

    /**
     * Writes only the overlay layer; the base tile and its flags are unchanged.
     */
    public final void setTileType(int x, int y, byte overlay)
    {
        this.overlays[x][y] = overlay;
    }

    public final void markSeen(int x, int y)
    {
        this.tileFlags[x][y] = (short) (this.tileFlags[x][y] | 1);
    }

    public final void markSearched(int x, int y)
    {
    	this.tileFlags[x][y] = (short) (this.tileFlags[x][y] | 0x40);
    }

    /**
     * Both branches clear bit 1. Passing true sets bit 2, and passing false clears it.
     */
    public final void setVisible(int x, int y, boolean visible)
    {
    	if (visible)
    	{
    		// Clear the seen flag and set the visible flag
            this.tileFlags[x][y] = (short) (this.tileFlags[x][y] & ~1);
            this.tileFlags[x][y] = (short) (this.tileFlags[x][y] | 2);
    	}
    	else
    	{
    		// Clear the seen and visible flags
            this.tileFlags[x][y] = (short) (this.tileFlags[x][y] & ~1);
            this.tileFlags[x][y] = (short) (this.tileFlags[x][y] & ~2);
    	}
    }

    public final void clearFlag10(int x, int y)
    {
    	this.tileFlags[x][y] = (short) (this.tileFlags[x][y] & ~0x10);
    }

    public final Creature2 getCreatureAt(int x, int y)
    {
        // The lookup goes through the entity table, so a grid id with no registered entity yields
        // null.
        return (Creature2) this.entities.get(new Integer(this.creatureIds[x][y]));
    }

    /**
     * Gets the id of the creature at the specified coordinates.
     *
     * @param roomX  The x-position to check.
     * @param roomY  The y-position to check.
     *
     * @return  The creature ID.
     */
    public final int getCreatureId(int roomX, int roomY)
    {
    	return this.creatureIds[roomX][roomY];
    }

    public final Item getItemAt(int x, int y)
    {
        return (Item) this.entities.get(new Integer(this.itemIds[x][y]));
    }

    public final Entity getEntity(int id)
    {
        return (Entity) this.entities.get(new Integer(id));
    }

    /**
     * Returns a textual description of the given tile.
     *
     * @param x  The tile grid x-position.
     * @param y  The tile grid y-position.
     *
     * @return  The tile description.
     */
    public final String describeTile(int x, int y)
    {
        String description = "";

        if (inBounds(x, y))
        {
            int nameId = this.tiles[x][y];
            description = StringUtil.capitalize(Messages.get(TileTypes.names[nameId]));
        }

        return description;
    }

    public final short getTileAttr5(int x, int y)
    {
    	return TileTypes.attributes[this.tiles[x][y]][5];
    }

    public final short getTileAttr6(int x, int y)
    {
    	return TileTypes.attributes[this.tiles[x][y]][6];
    }

    public final short getTileAttr7(int x, int y)
    {
    	return TileTypes.attributes[this.tiles[x][y]][7];
    }

    public final short getTileAttr8(int x, int y)
    {
    	return TileTypes.attributes[this.tiles[x][y]][8];
    }

    public final short getStartTileValue()
    {
        // Column 7 of the startX tile type; getEndTileValue reads the same column for startY.
        return TileTypes.attributes[this.startX][7];
    }

    public final short getEndTileValue()
    {
        return TileTypes.attributes[this.startY][7];
    }

    /**
     * Returns the first tile 6 in x-major order, or null when the level has none.
     */
    public final Position findUpStairs()
    {
        for (int x = 0; x < 43; x++)
        {
            for (int y = 0; y < 21; y++)
            {
                if (this.tiles[x][y] == 6)
                {
                    return new Position(x, y);
                }
            }
        }

        return null;
    }

    /**
     * Returns the first tile 5 in x-major order, or null when the level has none.
     */
    public final Position findDownStairs()
    {
        for (int x = 0; x < 43; x++)
        {
            for (int y = 0; y < 21; y++)
            {
                if (this.tiles[x][y] == 5)
                {
                    return new Position(x, y);
                }
            }
        }

        return null;
    }


    /**
     * If the specified item can be moved to the given coordinates it will move the item
     * and return true else return false
     *
     * @param item item to move
     * @param x x coordinate
     * @param y y coordinate
     * @return true if item was moved false if the item could not be moved there.
     */
    public final boolean moveItem(Item item, int x, int y)
    {
        // Because passability excludes cells with creatures, an item cannot be moved under a
        // creature; nor onto another item, as a cell holds one.
        if (!this.isPassable(x, y) || this.hasEntityFlagTile(x, y))
        {
            return false;
        }

        // The old cell must be cleared before setGridPosition changes the coordinates it is read
        // from.
        this.itemIds[item.getGridX()][item.getGridY()] = -1;
        item.setGridPosition((byte) x, (byte) y);
        this.itemIds[item.getGridX()][item.getGridY()] = item.getSerial();

        return true;
    }

    /**
     * Neither cell is checked for passability, and no traps or tile effects fire.
     */
    public final void swapCreatures(Creature2 creature1, Creature2 creature2)
    {
        byte x = creature1.getGridX();
        byte y = creature1.getGridY();

        creature1.setGridPosition(creature2.getGridX(), creature2.getGridY());
        creature2.setGridPosition(x, y);

        // Update the creatureIds map
        this.creatureIds[creature1.getGridX()][creature1.getGridY()] = creature1.getSerial();
        this.creatureIds[creature2.getGridX()][creature2.getGridY()] = creature2.getSerial();
    }

    /**
     * A cell is open when it is neither wall nor blocked and is passable. With allowYou false, a
     * cell holding a creature also counts even without the passable bit. allowOthers additionally
     * requires no item, and allowYou requires no creature.
     */
    private boolean isOpenFor(int x, int y, boolean allowOthers, boolean allowYou)
    {
        boolean isWall = this.isWall(x, y);
        boolean isPassable = this.isPassable(x, y);
        boolean isEntityTile = this.hasEntityFlagTile(x, y);
        boolean isUnitTile = this.hasCreature(x, y);
        boolean test6 = this.isBlocked(x, y);

        if ((!isWall) && (isPassable || (isUnitTile && !allowYou)))
        {
            if (!allowOthers || (allowOthers && !isEntityTile))
            {
                if (!allowYou || (allowYou && !isUnitTile))
                {
                    if (!test6)
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Excludes cells with items; cells with creatures may still qualify.
     */
    public final Position findOpenTile(int startX, int startY, int endX, int endY)
    {
        return this.findOpenTileInArea(startX, startY, endX, endY, true, false);
    }

    /**
     * Excludes cells with creatures; items are allowed.
     */
    public final Position findOpenTileNoWalls(int startX, int startY, int endX, int endY)
    {
        return this.findOpenTileInArea(startX, startY, endX, endY, false, true);
    }

    public final Position findAnyOpenTile()
    {
        return this.findOpenTileInArea(0, 0, 42, 20, false, true);
    }

    /**
     * Corners may come in any order and are clamped to the grid. For example, (50,-3) to (40,5)
     * searches x 40..42 and y 0..5.
     */
    private final Position findOpenTileInArea(int startX, int startY, int endX, int endY, boolean allowOthers, boolean allowYou)
    {
        int areaStartX = Math.min(startX, endX);
        int areaEndX = Math.max(startX, endX);
        int areaStartY = Math.min(startY, endY);
        int areaEndY = Math.max(startY, endY);

        areaStartX = Math.max(areaStartX, 0);
        areaStartY = Math.max(areaStartY, 0);

        areaEndX = Math.min(areaEndX, 42);
        areaEndY = Math.min(areaEndY, 20);

        boolean found = false;

        // This full scan confirms an open cell exists before the random search, so the random
        // search has a cell to find.
        for (int x1 = areaStartX; x1 <= areaEndX; x1++)
        {
            for (int y1 = areaStartY; y1 <= areaEndY; y1++)
            {
                if (this.isOpenFor(x1, y1, allowOthers, allowYou))
                {
                    found = true;
                    break;
                }
            }
        }

        // If no open tile was found, return
        if (!found)
        {
            return null;
        }

        byte testX = 0;
        byte testY = 0;

        // Loop until a suitable tile has been found
        do
        {
            testX = RandomUtil.nextByteBelow(areaStartX, areaEndX);
            testY = RandomUtil.nextByteBelow(areaStartY, areaEndY);
        }
        while (!this.isOpenFor(testX, testY, allowOthers, allowYou));

        return new Position(testX, testY);
    }

    /**
     * Corners may come in any order and are clamped to the grid. Every filled cell loses its
     * overlay and flag state via setTile.
     */
    public final void fillArea(int startX, int startY, int endX, int endY, byte tile)
    {
        int areaStartX = Math.max(0, Math.min(startX, endX));
        int areaEndX = Math.min(42, Math.max(startX, endX));
        int areaStartY = Math.max(0, Math.min(startY, endY));
        int areaEndY = Math.min(20, Math.max(startY, endY));

        for (int x = areaStartX; x <= areaEndX; x++)
        {
            for (int y = areaStartY; y <= areaEndY; y++)
            {
                this.setTile(x, y, tile);
            }
        }
    }

    /**
     * Checks if a specific coordinate is within the bounds of the current map.
     *
     * @param x  The x position.
     * @param y  The y position.
     *
     * @return  <code>true</code>, if the specified coordinates is within the current game world.
     */
    public static boolean inBounds(int x, int y)
    {
        boolean inBounds = (x >= 0) && (x < 43)
                        && (y >= 0) && (y < 21);

        return inBounds;
    }

    public final boolean isSeen(int x, int y)
    {
        boolean isSeen = (this.tileFlags[x][y] & 1) != 0;
        return isSeen;
    }

    public final boolean hasFlag10(int x, int y)
    {
        boolean hasFlag10 = (this.tileFlags[x][y] & 0x10) != 0;
        return hasFlag10;
    }

    public final boolean hasFlag2(int x, int y)
    {
        boolean hasFlag2 = (this.tileFlags[x][y] & 2) != 0;
        return hasFlag2;
    }

    public final boolean isPassable(int x, int y)
    {
        boolean isPassable = false;

        // Any creature on the cell makes it impassable, whatever flag 4 says.
        if (this.creatureIds[x][y] == -2)
        {
            if ((this.tileFlags[x][y] & 4) != 0)
            {
                isPassable = true;
            }
        }

        return isPassable;
    }

    public final boolean isWall(int x, int y)
    {
        boolean isWall = (this.tileFlags[x][y] & 8) != 0;
        return isWall;
    }

    public final boolean isBlocked(int x, int y)
    {
        boolean isBlocked = (this.tileFlags[x][y] & 0x20) != 0;
        return isBlocked;
    }

    public final boolean hasFlag40(int x, int y)
    {
        boolean hasFlag40 = (this.tileFlags[x][y] & 0x40) != 0;
        return hasFlag40;
    }

    public final boolean hasFlag400(int x, int y)
    {
        boolean hasFlag400 = (this.tileFlags[x][y] & 0x400) != 0;
        return hasFlag400;
    }

    public final boolean isEmpty(int x, int y)
    {
        boolean isEmpty = !this.hasCreature(x, y) && !this.hasEntityFlagTile(x, y);
        return isEmpty;
    }

    public final boolean hasFlag80(int x, int y)
    {
        boolean hasFlag80 = (this.tileFlags[x][y] & 0x80) != 0;
        return hasFlag80;
    }

    public final boolean hasEntityFlagTile(int x, int y)
    {
        boolean result = (this.itemIds[x][y] != -1) ? true : false;
        return result;
    }

    public final boolean hasCreature(int x, int y)
    {
        boolean result = (this.creatureIds[x][y] != -2) ? true : false;
        return result;
    }

    public final boolean containsEntity(Entity entity)
    {
        return this.entities.contains(entity);
    }

    public final boolean hasLineOfSight(Entity source, Entity target)
    {
        return this.hasLineOfSightCells(source.getGridX(), source.getGridY(), target.getGridX(), target.getGridY());
    }

    public final boolean hasLineOfSightCells(int sourceX, int sourceY, int targetX, int targetY)
    {
        // Returns false if either end lies outside the grid.
        if (Level.inBounds(sourceX, sourceY) && Level.inBounds(targetX, targetY))
        {
            // Calculate some values
            int dX = Math.abs(targetX - sourceX);
            int dY = Math.abs(targetY - sourceY);

            // If the two tiles are adjacent then both cells can't be blocked
            if ((dX < 2) && (dY < 2))
            {
                // Covers the same cell and all eight neighbours.
                return true;
            }

            int curX = sourceX;
            int curY = sourceY;

            int largeValue = 0;
            int smallValue = 0;

            int offsetDX = (targetX >= sourceX) ? 1 : -1;
            int offsetDDX = offsetDX;

            int offsetDY = (targetY >= sourceY) ? 1 : -1;
            int offsetDDY = offsetDY;

            int offsetDXY = 0;
            int offsetDDXY = 0;
            int offsetDYX = 0;
            int offsetDDYX = 0;

            int tempNum;
            int stepCount;

            // The major axis advances every step, and the minor axis advances when the error sum
            // reaches the major distance. From (0,0) to (4,2), the cells checked are (1,1), (2,1)
            // and (3,2).
            if (dX >= dY)
            {
                offsetDDX = 0;
                offsetDY = 0;

                largeValue = dX;
                smallValue = dX / 2;
                tempNum = dY;
                stepCount = dX;
            }
            else
            {
                offsetDX = 0;
                offsetDDY = 0;

                largeValue = dY;
                smallValue = dY / 2;
                tempNum = dX;
                stepCount = dY;
            }

            int loopCount = 0;

            // Iterate over all cells in the line from source to target
            while (loopCount <= stepCount)
            {
                // Determine if the current tile is not the start- or end-tile, and if
                // it blocks the line of sight
                if ((((this.tileFlags[curX][curY] & 8) != 0)
                        || (this.creatureIds[curX][curY] != -2))
                        && (loopCount != stepCount) && (loopCount != 0))
                {
                    // Break if the current cell blocks the line of sight path
                    return false;
                }

                // Set the correct values for advancing
                smallValue += tempNum;

                if (smallValue >= largeValue)
                {
                    smallValue -= largeValue;
                    curX += offsetDDX;
                    curY += offsetDDY;
                }

                // Advance one cell in the correct direction
                curX += offsetDX;
                curY += offsetDY;

                loopCount++;
            }

            return true;
        }

        return false;
    }

    /**
     * Compares every cell with every other one (903 x 903), so it is costly. A duplicate serial is
     * reported from both of its cells.
     */
    public final boolean isValid()
    {
        boolean valid = true;

        // Check for duplicate creature ids and incorrectly placed stuff
        for (int x = 0; x < 43; x++)
        {
            for (int y = 0; y < 21; y++)
            {
                int creatureId = this.creatureIds[x][y];

                // Check only if the creatureId is actually assinged. It can be empty.
                if (creatureId != -2)
                {
                    // Determine if any grid cell has the same creature-id as [x, y]
                    boolean foundDuplicateId = false;

                    for (int x2 = 0; x2 < 43 && !foundDuplicateId; x2++)
                    {
                        for (int y2 = 0; y2 < 21; y2++)
                        {
                            // Ignore own position
                            if (x2 == x && y2 == y)
                            {
                                continue;
                            }

                            // Check for duplicates in the array
                            if (this.creatureIds[x2][y2] == creatureId)
                            {
                                Log.warn("Map.findDuplicateCreature() found duplicate id at " + x2 + ":" + y2);
                                foundDuplicateId = true;
                                break;
                            }
                        }
                    }

                    if (foundDuplicateId)
                    {
                        valid = false;
                    }
                }

                int itemId = this.itemIds[x][y];

                // Usable creatures are exempt from the actor queue check below.
                if (creatureId != -2)
                {
                    // Check if this entity exists
                    Entity creature = (Creature2) this.entities.get(new Integer(creatureId));

                    if (creature == null)
                    {
                        Log.warn("Map.isValid() Unable to find creature " + creatureId + " located at " + x + ":" + y);
                        valid = false;
                    }
                    else
                    {
                        // See that the creature is added to the actor queue
                        if (!(creature instanceof Player) && !this.actorQueue.contains(creature))
                        {
                            Log.warn("Map.isValid() Actor queue doesn't contain " + creature.getName() + " " + creature.getSerial() + " dead = " + creature.isDead());
                            valid = false;
                        }
                    }
                }

                if (itemId != -1)
                {
                    Item item = (Item) this.entities.get(new Integer(itemId));

                    if (item == null)
                    {
                        Log.warn("Map.isValid() Unable to find item " + itemId + " located at " + x + "," + y);
                        valid = false;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Produces 21 lines of 43 characters, one per row y. Each character comes from column 0 of the
     * tile's attributes.
     */
    public final String toString()
    {
        String out = "";

        for (int y = 0; y < this.tiles[0].length; ++y)
        {
            for (int x = 0; x < this.tiles.length; x++)
            {
                byte tile = this.tiles[x][y];
                out += (char) TileTypes.attributes[tile][0];
            }

            out += "\n";
        }

        return out;
    }
}
