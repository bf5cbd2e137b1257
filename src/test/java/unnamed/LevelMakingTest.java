/*
 * Checks generated levels and the rules they rest on: connected maps with stairs, monsters, items
 * and doors, locked doors that never cut the start off from the stairs down, pieces that join,
 * piece turning and symmetry, spell copies and item quantities. walkable decides which cells a
 * flood fill may cross, and reachable does the fill from a start cell over all eight neighbours,
 * counting what it reaches. The grid is 43 by 21 throughout.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Levels made of the shipped map pieces and templates, and the rules they rest on.
 */
public class LevelMakingTest {

	/** Floor, doors, traps, stairs and the like: what a walker can get through. */
	private static boolean walkable(Level level, int x, int y) {
		// A cell holding a creature counts even when isPassable says no, and the four listed tile
		// codes count as well, so such cells do not split the map.
		byte tile = level.getTileType(x, y);
		return level.isPassable(x, y) || level.hasCreature(x, y) || tile == 3 || tile == 9 || tile == 11 || tile == 21;
	}

	private static int reachable(Level level, int fromX, int fromY, boolean[][] seen) {
		// A cell (x, y) is packed as x * 21 + y, so (2, 5) becomes 47 and decodes back as 47 / 21
		// = 2 and 47 % 21 = 5. Each cell is marked before it is pushed and so is pushed at most
		// once, which keeps the stack well within its 43 * 21 * 9 slots.
		int[] stack = new int[43 * 21 * 9];
		int top = 0;
		int count = 0;
		stack[top++] = fromX * 21 + fromY;
		seen[fromX][fromY] = true;
		while (top > 0) {
			int cell = stack[--top];
			count++;
			// Diagonal neighbours count, so two cells that touch only at a corner are connected.
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					int x = cell / 21 + dx;
					int y = cell % 21 + dy;
					if (Level.inBounds(x, y) && !seen[x][y] && walkable(level, x, y)) {
						seen[x][y] = true;
						stack[top++] = x * 21 + y;
					}
				}
			}
		}
		// The count includes the start cell even when it is not walkable itself.
		return count;
	}

	@Test
	public void depthsOneToThreeAreConnectedMapsWithDoorsMonstersItemsAndStairs() throws Exception {
		final Game game = Emulator.play(0);
		int doors = 0;
		int items = 0;
		for (int depth = 1; depth <= 3; depth++) {
			Level level = game.getLevel();
			Player player = game.getPlayer();
			assertEquals(depth, level.getDepth());
			int walkable = 0;
			for (int x = 0; x < 43; x++) {
				for (int y = 0; y < 21; y++) {
					walkable += walkable(level, x, y) ? 1 : 0;
					byte tile = level.getTileType(x, y);
					doors += (tile == 3 || tile == 4 || tile == 9 || tile == 11 || tile == 21) ? 1 : 0;
				}
			}
			// Equal counts mean every walkable cell is reached from the player's cell and nothing
			// else is counted.
			assertEquals("one connected map:\n" + level, walkable, reachable(level, player.getGridX(), player.getGridY(), new boolean[43][21]));
			assertTrue(walkable > 40);
			assertNotNull(level.findDownStairs());
			if (depth > 1) {
				// Below depth 1 the player arrives on tile 6, and depth 1 has no stairs up.
				assertEquals(6, level.getTileType(player.getGridX(), player.getGridY()));
			} else {
				assertNull(level.findUpStairs());
			}
			int monsters = 0;
			for (Enumeration e = level.getEntities(); e.hasMoreElements(); ) {
				Entity entity = (Entity) e.nextElement();
				monsters += (entity instanceof Monster) ? 1 : 0;
				items += (entity instanceof Item) ? 1 : 0;
				// Names are read in both languages, reloading the messages and class data each
				// time; no entity's name may start with "N_" in either.
				for (int language = 0; language < 2; language++) {
					Messages.load(Messages.getLanguageCode(language));
					ClassData.load();
					assertFalse(entity.getName().startsWith("N_"));
				}
			}
			assertTrue(monsters > 0);
			final int next = depth + 1;
			// The level change is run through Emulator.onEventThread, as the game's own calls are
			// here.
			Emulator.onEventThread(new Runnable() {
				public void run() {
					game.changeLevel(next, false);
				}
			});
		}
		assertTrue(doors > 0);
		assertTrue(items > 0);
	}

	@Test
	public void noLockedDoorShutsTheStartAwayFromTheStairsDown() throws Exception {
		final Game game = Emulator.play(0);
		int locked = 0;
		for (int n = 0; n < 100; n++) {
			Emulator.onEventThread(new Runnable() {
				public void run() {
					game.newGame(ClassData.getTemplate(0, 0));
				}
			});
			Level level = game.getLevel();
			boolean[][] seen = new boolean[43][21];
			for (int x = 0; x < 43; x++) {
				for (int y = 0; y < 21; y++) {
					// Tile 9 cells are counted and marked as seen before the fill, so the fill
					// treats them as walls, and the stairs down must still be reached.
					locked += (seen[x][y] = level.getTileType(x, y) == 9) ? 1 : 0;
				}
			}
			reachable(level, game.getPlayer().getGridX(), game.getPlayer().getGridY(), seen);
			Position down = level.findDownStairs();
			assertTrue(level.toString(), seen[down.x][down.y]);
		}
		// At least one tile 9 must appear over the 100 games, or the check above would prove
		// nothing.
		assertTrue(locked > 0);
	}

	private static MapBuilder builder() throws Exception {
		MapBuilder builder = new MapBuilder(new Dice());
		// a byte a read, as a stream may hand them out
		builder.load(new DataInputStream(new ByteArrayInputStream(Game.readResource("/data/pieces.bin")) {
			public int read(byte[] b, int off, int len) {
				// Every read call returns at most one byte, so a loader that expects a single read
				// to fill its buffer fails on this stream.
				return super.read(b, off, Math.min(len, 1));
			}
		}));
		return builder;
	}

	private static boolean solid(Level level, int x, int y) {
		// Tiles 0 and 2 count as solid for the edge checks.
		return level.getTileType(x, y) == 0 || level.getTileType(x, y) == 2;
	}

	@Test
	public void neighbouringPiecesOpenOntoEachOther() throws Exception {
		Emulator.restart();
		for (int n = 0; n < 5; n++) {
			Level level = new Level();
			level.reset();
			Position start = builder().build(level);
			assertTrue(level.toString(), reachable(level, start.x, start.y, new boolean[43][21]) > 40);
			// Pieces sit on a 7-cell grid, 6 across and 3 down. At the middle row of a piece, its
			// east edge cell and the next piece's west edge cell must both be solid or both be
			// open; for column 0 and row 1 that compares (6, 10) with (7, 10).
			for (int column = 0; column < 6; column++) {
				for (int row = 0; row < 3; row++) {
					if (column < 5) {
						assertEquals(level.toString(), solid(level, column * 7 + 6, row * 7 + 3), solid(level, column * 7 + 7, row * 7 + 3));
					}
					if (row < 2) {
						assertEquals(level.toString(), solid(level, column * 7 + 3, row * 7 + 6), solid(level, column * 7 + 3, row * 7 + 7));
					}
				}
			}
		}
	}

	@Test
	public void piecesTurnWithTheirExitsAndKnowTheirSymmetries() {
		// The five strings are the five rows of a 5 by 5 piece, with an opening on the right of
		// the middle row and one in the middle of the bottom row.
		byte[] corner = ("#####" + "#Y..#" + "#.X.." + "#...#" + "##.##").getBytes();
		MapPiece piece = new MapPiece(corner, (short) 1, 5, 5);
		MapPiece turned = new MapPiece(corner, (short) 1, 5, 5, 1);
		// Unturned, the two openings are reported as bits 2 and 8; after one turn they are
		// reported as 8 and 1, with the centre X fixed and Y moved from (1, 1) to (3, 1).
		assertEquals(2 | 8, piece.getExits());
		assertEquals(8 | 1, turned.getExits());
		assertEquals('X', turned.tileAt(2, 2));
		assertEquals('Y', turned.tileAt(3, 1));
		assertFalse(piece.isRotationInvariant());
		assertFalse(piece.isHalfTurnSymmetric());

		byte[] cross = ("##.##" + "#...#" + "..X.." + "#...#" + "##.##").getBytes();
		assertTrue(new MapPiece(cross, (short) 1, 5, 5).isRotationInvariant());
		byte[] hall = ("#####" + "#...#" + "..X.." + "#...#" + "#####").getBytes();
		MapPiece both = new MapPiece(hall, (short) 1, 5, 5);
		assertTrue(both.isHalfTurnSymmetric() && both.isTwoWaySymmetric() && !both.isRotationInvariant());
		assertTrue(new MapPiece("#.#.#.".getBytes(), (short) 1, 3, 2).isNotRotatable());
		assertEquals('\u20ac', new MapPiece(new byte[] { (byte) 0x80 }, (short) 1, 1, 1).tileAt(0, 0));
	}

	@Test
	public void templatesHandOutCopiesOfTheirSpells() throws Exception {
		Emulator.play(1);
		CreatureTemplate mage = ClassData.getTemplate(0, 1);
		Hashtable copy = ClassData.getSpells(mage.templateNumber);
		Effect[] spells = (Effect[]) copy.get(ActionCost.CAST);
		// Overwriting the first spell in the returned array must leave the template's own array
		// unchanged, so getSpells hands out a copy.
		spells[0] = Effect.NONE;
		assertNotSame(Effect.NONE, ((Effect[]) mage.spellsByTrigger.get(ActionCost.CAST))[0]);
	}

	@Test
	public void itemsComeInTheirTemplatesQuantitiesAndABonusEnchantsThem() throws Exception {
		Emulator.play(0);
		for (int i = 0; i < 200; i++) {
			Item item = ItemFactory.createItem(3, 1, 100);
			CreatureTemplate template = item.getTemplate();
			// An item's quantity lies within experienceValue ± defense of its template, so values
			// of 10 and 2 allow 8 to 12. Gold's energy is three times its quantity, so 30 energy
			// counts as 10.
			int low = template.experienceValue - template.defense;
			int high = template.experienceValue + template.defense;
			int quantity = item.isGold() ? item.getEnergy() / 3 : item.getEnergy();
			assertTrue(item + " " + quantity, quantity >= low && quantity <= high);
			// With 100 as the last argument, every enchantable item must carry a bonus, shown as
			// "(+" in its name.
			if (item.isEnchantable()) {
				assertTrue(item.getName(), item.getName().indexOf("(+") > 0);
			}
		}
	}
}
