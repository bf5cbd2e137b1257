/*
 * Drives play on the map: doors, chests, boulders, traps, stairs, recall, levelling up and death.
 * Each test edits tiles or entities straight into the level, presses keys and then checks tile
 * codes, messages, game time or the screen shown. The direction keys are taken as the code uses
 * them: '6' raises x, '4' lowers it, '2' lowers y, '8' raises it and '3' raises x while lowering
 * y. Loops that retry an action stop after a fixed number of tries, since a single try may not
 * succeed.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

/**
 * Doors, chests, blocks, traps, changing level, levelling up, death and the high scores, played
 * in a walled room with the player at (5, 5). Keys: 0 open, c close, d disarm, s search, 5 select.
 */
public class PlayOnTest {

	@Test
	public void doorsOpenCloseAreBashedAndUnlockedAndABlockedOneStaysOpen() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Level level = game.getLevel();
		Player player = game.getPlayer();
		// '0' then '6' opens the tile east of the player, turning 3 into 4, and 'c' then '6' turns
		// it back.
		level.setTile(6, 5, (byte) 3);
		Emulator.press('0');
		Emulator.press('6');
		assertEquals(4, level.getTileType(6, 5));
		Emulator.press('c');
		Emulator.press('6');
		assertEquals(3, level.getTileType(6, 5));

		level.setTile(6, 5, (byte) 4);
		// An item lying in the doorway stops the door from closing; the game time is unchanged, so
		// the refused close costs no turn.
		level.placeItem(ItemFactory.createItem(1, 1, 0), (byte) 6, (byte) 5);
		long time = game.getTime();
		Emulator.press('c');
		Emulator.press('6');
		assertEquals(4, level.getTileType(6, 5));
		assertEquals("Something is in the way.", Emulator.lastMessage(player));
		assertEquals(time, game.getTime());

		// Walking into tile 11 again and again until it turns into 10 shows that bumping breaks
		// the door.
		level.setTile(4, 5, (byte) 11);
		for (int i = 0; i < 100 && level.getTileType(4, 5) == 11; i++) {
			Emulator.press('4');
		}
		assertEquals(10, level.getTileType(4, 5));
		assertTrue(player.getRecentMessages().contains("You break the door!"));

		// locks are picked from level 3 on
		player.addExperience(Entity.experienceForLevel(2));
		// Each level-up brings up the stat offer, which -5 accepts. The experience is added in two
		// steps because a single gain past two thresholds is cut just below the second.
		Emulator.press(-5);
		player.addExperience(Entity.experienceForLevel(3) - Entity.experienceForLevel(2));
		Emulator.press(-5);
		// Moving into tile 9 north of the player is repeated until it becomes 4 and the
		// lock-picking message shows.
		level.setTile(5, 4, (byte) 9);
		for (int i = 0; i < 100 && level.getTileType(5, 4) == 9; i++) {
			Emulator.press('2');
		}
		assertEquals(player.getLevel() + " " + game.getCurrentScreen() + " " + player.getRecentMessages(), 4, level.getTileType(5, 4));
		assertTrue(player.getRecentMessages().contains("You pick the lock."));
	}

	@Test
	public void aChestGivesAnItemOrNothingAndATrappedOneHurts() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Level level = game.getLevel();
		Player player = game.getPlayer();
		level.setTile(6, 5, (byte) 18);
		Emulator.press('0');
		Emulator.press('6');
		// Opening turns tile 18 into 26, leaving either an item in that cell or the "empty"
		// message.
		assertEquals(26, level.getTileType(6, 5));
		assertTrue(level.getItemAt(6, 5) != null || Emulator.lastMessage(player).equals("The chest is empty."));

		int hp = player.getHitPoints().getValue();
		// Each pass sets the cell back to 17 and opens it diagonally, which turns it into 18; the
		// loop runs until the player loses hit points, up to 50 tries.
		for (int i = 0; i < 50 && player.getHitPoints().getValue() == hp; i++) {
			level.setTile(6, 4, (byte) 17);
			Emulator.press('0');
			Emulator.press('3');
			assertEquals(18, level.getTileType(6, 4));
		}
		assertTrue(player.getHitPoints().getValue() < hp);
		assertTrue(player.getRecentMessages().contains("A needle pricks you as you open the chest!"));
	}

	@Test
	public void aBlockIsPushedAlongButNotDiagonally() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Level level = game.getLevel();
		Player player = game.getPlayer();
		level.setTile(6, 5, (byte) 28);
		Emulator.press('6');
		// The boulder moves one cell ahead and the player takes its old cell.
		assertEquals(28, level.getTileType(7, 5));
		assertEquals(6, player.getGridX());

		level.setTile(7, 4, (byte) 28);
		// Pushing diagonally is refused: the boulder stays at (7, 4), the player stays at x = 6
		// and a message explains why.
		Emulator.press('3');
		assertEquals(28, level.getTileType(7, 4));
		assertEquals(6, player.getGridX());
		assertEquals("You cannot push the boulder diagonally.", Emulator.lastMessage(player));

		Item first = ItemsTest.put(game, "dagger", 2, 2);
		Item second = ItemsTest.put(game, "apple", 3, 2);
		// moveItem onto an occupied cell returns false and leaves both items where they were.
		assertFalse("a cell holds one item", level.moveItem(second, 2, 2));
		assertSame(first, level.getItemAt(2, 2));
		assertSame(second, level.getItemAt(3, 2));
	}

	@Test
	public void trapsSpringAreFoundAndDisarmed() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Level level = game.getLevel();
		Player player = game.getPlayer();
		level.setTile(6, 5, (byte) 8);
		int hp = player.getHitPoints().getValue();
		Emulator.press('6');
		assertTrue(player.getHitPoints().getValue() < hp);
		assertTrue(player.getRecentMessages().contains("Spikes shoot up from the floor!"));

		level.setTile(7, 5, (byte) 12);
		Emulator.press('6');
		// After stepping onto tile 12 the player is not standing at (7, 5), and the tile has
		// turned into 1.
		assertFalse(player.getGridX() == 7 && player.getGridY() == 5);
		assertEquals(1, level.getTileType(7, 5));

		level.moveCreature(player, 5, 5);
		// After stepping onto tile 13, at least one item must be on the level.
		level.setTile(6, 5, (byte) 13);
		Emulator.press('6');
		int items = 0;
		for (Enumeration e = level.getEntities(); e.hasMoreElements(); ) {
			items += (e.nextElement() instanceof Item) ? 1 : 0;
		}
		assertTrue(items > 0);

		level.moveCreature(player, 5, 5);
		level.setTile(5, 6, (byte) 8);
		// A freshly set tile 8 has flag 10 set; searching with 's' clears it and shows "You found
		// something!".
		assertTrue(level.hasFlag10(5, 6));
		for (int i = 0; i < 100 && level.hasFlag10(5, 6); i++) {
			Emulator.press('s');
		}
		assertFalse(level.hasFlag10(5, 6));
		assertTrue(player.getRecentMessages().contains("You found something!"));
		// Before every disarm try the hit points and position are reset, so each try starts from
		// the same state; the loop ends once the tile is 1.
		for (int i = 0; i < 100 && level.getTileType(5, 6) == 8; i++) {
			player.getHitPoints().set(20);
			level.moveCreature(player, 5, 5);
			Emulator.press('d');
			Emulator.press('8');
		}
		assertEquals(1, level.getTileType(5, 6));
		assertTrue(player.getRecentMessages().contains("You disarm the trap."));

		level.moveCreature(player, 5, 5);
		// Stepping onto tile 29 takes the player to depth 2.
		level.setTile(6, 5, (byte) 29);
		Emulator.press('6');
		assertEquals(2, game.getLevel().getDepth());
	}

	/**
	 * Sorting the serials makes the comparison independent of the order the level enumerates its
	 * entities.
	 */
	private static Vector serials(Level level) {
		Vector serials = new Vector();
		for (Enumeration e = level.getEntities(); e.hasMoreElements(); ) {
			serials.addElement(new Integer(((Entity) e.nextElement()).getSerial()));
		}
		java.util.Collections.sort(serials);
		return serials;
	}

	@Test
	public void stairsTakeThePlayerDownAndUpToTheLevelsAsTheyWereAndRecallTakesHimBack() throws Exception {
		Game game = Emulator.play(0);
		Player player = game.getPlayer();
		Level first = game.getLevel();
		// Tile 5 under the player makes '5' take him down; he arrives on tile 6 at depth 2, and
		// his deepest depth becomes 2.
		first.setTile(player.getGridX(), player.getGridY(), (byte) 5);
		String firstMap = first.toString();
		Vector firstEntities = serials(first);
		Emulator.press('5');
		Level second = game.getLevel();
		assertEquals(2, second.getDepth());
		assertEquals(6, second.getTileType(player.getGridX(), player.getGridY()));
		assertEquals(2, player.getMaxDepth());
		String secondMap = second.toString();

		// Going back up must restore the first level as it was: the same map text, the player on
		// tile 5 and the same entities, apart from the player, whose serial is removed from both
		// lists.
		Emulator.press('5');
		assertEquals(1, game.getLevel().getDepth());
		assertEquals(firstMap, game.getLevel().toString());
		assertEquals(5, game.getLevel().getTileType(player.getGridX(), player.getGridY()));
		firstEntities.removeElement(new Integer(player.getSerial()));
		Vector back = serials(game.getLevel());
		back.removeElement(new Integer(player.getSerial()));
		assertEquals(firstEntities, back);

		Emulator.press('5');
		// its monsters act as he arrives, and may open a door
		assertEquals(secondMap.replace('\'', '+'), game.getLevel().toString().replace('\'', '+'));
		Emulator.press('5');

		player.addToInventory(new Item(Emulator.template("scroll of recall"), true));
		// The inventory is opened directly instead of with 'i'; the scroll of recall read on level
		// 1 takes him to depth 2, his deepest level.
		game.showInventory(null);
		StartTest.choose(game, BaseScreen.describeItem(player.getInventory().findByTemplate(Emulator.template("scroll of recall").templateNumber)));
		StartTest.choose(game, "Use or equip");
		assertEquals(player.getRecentMessages().toString(), 2, game.getLevel().getDepth());
	}

	@Test
	public void levellingUpOffersTheStatsAndTheChosenOneRises() throws Exception {
		final Game game = Emulator.play(0);
		Emulator.onEventThread(new Runnable() {
			public void run() {
				// Hit points are set to 1 and 50 experience points are added inside one
				// event-thread run, so the offer appears as part of a single game step.
				game.getPlayer().getHitPoints().value = 1;
				game.getPlayer().addExperience(50);
			}
		});
		assertEquals("a gain past two thresholds is cut below the second", 2, game.getPlayer().getLevel());
		// The gain stops one point short of the level 3 threshold, leaving him at level 2.
		assertEquals(Entity.experienceForLevel(3) - 1, game.getPlayer().getExperience());
		assertTrue(game.getCurrentScreen() instanceof StatSelectMenu);
		int attack = game.getPlayer().getAttack().getValue();
		int hitPoints = game.getPlayer().getHitPoints().getMax();
		Dialog offer = (Dialog) game.getCurrentScreen();
		assertTrue(Emulator.lines(offer).toString(), ((String) Emulator.lines(offer).firstElement()).startsWith("Attack"));
		assertTrue(Emulator.lines(offer).toString(), Emulator.lines(offer).contains("Hit points " + hitPoints + " -> " + (hitPoints + 1) + "\n"));
		final StringBuffer drawn = new StringBuffer();
		// The Graphics subclass records every drawn string followed by '|', so the level header
		// can be found as a whole string between two bars.
		offer.draw(new org.roguelikedevelopment.dweller.j2me.Graphics(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics(), game.getPlatform().getCanvas()) {
			public void drawString(String text, int x, int y, int font) {
				drawn.append(text).append('|');
			}
		});
		assertTrue(drawn.toString(), drawn.toString().indexOf("|Welcome to level 2!|") >= 0);
		// -6 does not close the offer; a stat has to be chosen. Selecting the first line, Attack,
		// and pressing -5 raises it by 1 and returns to the game screen.
		Emulator.press(-6);
		assertSame(offer, game.getCurrentScreen());
		offer.select(0);
		Emulator.press(-5);
		assertEquals(attack + 1, game.getPlayer().getAttack().getValue());
		assertEquals("only the chosen stat rises", hitPoints, game.getPlayer().getHitPoints().getMax());
		assertSame(game.getGameScreen(), game.getCurrentScreen());
	}

	@Test
	public void deathEndsTheGameWithTheScoreWhichIsKeptInTheHighScores() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Player player = game.getPlayer();
		player.addExperience(5);
		Emulator.monster(game, "ogre", 6, 5);
		// Toggling the minimap from the menu opened by -7 must not disturb play before the fight.
		Emulator.press(-7);
		StartTest.choose(game, "Minimap on/off");
		// Hit points are put back to 1 before each 's', so each turn the ogre's next hit can end
		// the game; the loop allows 200 turns.
		for (int i = 0; i < 200 && game.isInGame(); i++) {
			player.getHitPoints().value = 1;
			Emulator.press('s');
		}
		assertFalse(game.isInGame());
		assertTrue(game.getCurrentScreen() instanceof GameOverDialog);
		Vector lines = Emulator.lines((Dialog) game.getCurrentScreen());
		assertTrue(lines.toString(), lines.contains("Score: " + player.getScore()));
		// The high-score line gives the score, class, level and deepest depth.
		assertTrue(lines.toString(), lines.contains(player.getScore() + " - warrior level 1 deepest 1"));
		Emulator.press(-5);
		assertTrue(game.getCurrentScreen() instanceof MainMenuScreen);
		// After death the main menu has no "Inventory" line, and its first line is selected.
		assertFalse(Emulator.lines((Dialog) game.getCurrentScreen()).contains("Inventory"));
		assertEquals(0, ((Dialog) game.getCurrentScreen()).getSelectedIndex());

		// After a restart the same line heads the high scores, so the entry was stored, not only
		// kept in memory.
		game = Emulator.startAgain();
		assertFalse(game.isInGame());
		StartTest.choose(game, "High scores");
		assertEquals(player.getScore() + " - warrior level 1 deepest 1", Emulator.lines((Dialog) game.getCurrentScreen()).firstElement());
	}
}
