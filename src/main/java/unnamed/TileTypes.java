package unnamed;

/**
 * The tile types. Columns of attributes: 0 the character drawn, 1 to 4 unused, 5 to 7 its red,
 * green and blue, 8 unused, 9 the code of the effect a creature entering gets (0 none), 10 the
 * cell flags (0x4 passable, 0x8 wall, 0x10 hidden, 0x20 blocked, 0x80 disarmable trap).
 * A hidden tile is drawn as the level's floor.
 */
public final class TileTypes {

	public static final short[][] attributes = {
		{ '#', 0, 0, 0, 0,  90,  90,  90, 0, 0, 0x28 },	// 0 rock
		{ '.', 0, 0, 0, 0, 150, 150, 150, 0, 0, 0x04 },	// 1 floor
		{ '#', 0, 0, 0, 0, 170, 140, 100, 0, 0, 0x28 },	// 2 wall
		{ '+', 0, 0, 0, 0, 200, 130,  50, 0, 0, 0x28 },	// 3 closed door
		{ '\'', 0, 0, 0, 0, 200, 130, 50, 0, 0, 0x24 },	// 4 open door
		{ '>', 0, 0, 0, 0, 255, 255, 255, 0, 0, 0x24 },	// 5 stairs down
		{ '<', 0, 0, 0, 0, 255, 255, 255, 0, 0, 0x24 },	// 6 stairs up
		{ '~', 0, 0, 0, 0,  80, 160, 255, 0, 4, 0x04 },	// 7 healing spring
		{ '^', 0, 0, 0, 0, 255,  60,  60, 0, 0, 0x94 },	// 8 spike trap
		{ '+', 0, 0, 0, 0, 230, 200,  60, 0, 0, 0x28 },	// 9 locked door
		{ '\'', 0, 0, 0, 0, 120, 90,  60, 0, 0, 0x24 },	// 10 broken door
		{ '+', 0, 0, 0, 0, 120,  90,  60, 0, 0, 0x28 },	// 11 stuck door
		{ '^', 0, 0, 0, 0, 180,  80, 255, 0, 0, 0x94 },	// 12 teleport trap
		{ '^', 0, 0, 0, 0, 255, 160,  60, 0, 0, 0x94 },	// 13 summon trap
		{ 'I', 0, 0, 0, 0, 200, 200, 200, 0, 0, 0x28 },	// 14 pillar
		{ '~', 0, 0, 0, 0,  40,  80, 220, 0, 0, 0x20 },	// 15 deep water
		{ '"', 0, 0, 0, 0,  60, 200,  60, 0, 0, 0x04 },	// 16 grass
		{ '=', 0, 0, 0, 0, 255,  80,  80, 0, 0, 0xB0 },	// 17 trapped chest
		{ '=', 0, 0, 0, 0, 220, 180,  60, 0, 0, 0x20 },	// 18 closed chest
		{ '&', 0, 0, 0, 0,  40, 160,  40, 0, 0, 0x28 },	// 19 tree
		{ '{', 0, 0, 0, 0,  80, 160, 255, 0, 0, 0x20 },	// 20 fountain
		{ '+', 0, 0, 0, 0, 160, 160, 190, 0, 0, 0x28 },	// 21 iron door
		{ '\'', 0, 0, 0, 0, 160, 160, 190, 0, 0, 0x24 },	// 22 open iron door
		{ ',', 0, 0, 0, 0, 220, 220, 200, 0, 0, 0x04 },	// 23 bones
		{ '.', 0, 0, 0, 0,  60, 140,  60, 0, 0, 0x04 },	// 24 moss
		{ '_', 0, 0, 0, 0, 200, 200, 255, 0, 0, 0x20 },	// 25 altar
		{ '=', 0, 0, 0, 0, 120, 100,  60, 0, 0, 0x24 },	// 26 opened chest
		{ ':', 0, 0, 0, 0, 140, 110,  80, 0, 0, 0x04 },	// 27 rubble
		{ '0', 0, 0, 0, 0, 180, 180, 180, 0, 0, 0x28 },	// 28 boulder
		{ '^', 0, 0, 0, 0, 150, 150, 150, 0, 0, 0x94 },	// 29 hidden trapdoor
		{ '^', 0, 0, 0, 0,  60,  60,  60, 0, 0, 0x04 },	// 30 open trapdoor
	};

	public static final String[] names = { "TILE_ROCK", "TILE_FLOOR", "TILE_WALL", "TILE_DOOR",
		"TILE_OPENDOOR", "TILE_STAIRSDOWN", "TILE_STAIRSUP", "TILE_SPRING", "TILE_SPIKETRAP",
		"TILE_LOCKEDDOOR", "TILE_BROKENDOOR", "TILE_STUCKDOOR", "TILE_TELEPORTTRAP",
		"TILE_SUMMONTRAP", "TILE_PILLAR", "TILE_WATER", "TILE_GRASS", "TILE_CHEST", "TILE_CHEST",
		"TILE_TREE", "TILE_FOUNTAIN", "TILE_IRONDOOR", "TILE_OPENIRONDOOR", "TILE_BONES",
		"TILE_MOSS", "TILE_ALTAR", "TILE_OPENCHEST", "TILE_RUBBLE", "TILE_BOULDER",
		"TILE_TRAPDOOR", "TILE_TRAPDOOR" };

	private TileTypes() {
	}
}
