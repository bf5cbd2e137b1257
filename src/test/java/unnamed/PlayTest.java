/*
 * Drives whole games through emulated key presses and checks the results on the game, level and
 * player objects. Most tests start with Emulator.play and Emulator.arena, place monsters with
 * Emulator.monster at fixed grid cells, press keys, then read back positions, messages, screens
 * and time. Fights run in loops with a cap on rounds and reset the player's hit points every
 * round, so the player survives however the random outcomes fall.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * A new game and its play: moving, fighting, the monsters' turns and the screens about them.
 * Keys: arrows -1 to -4, digits for directions, fire -5 and 5 select, # look, @ character, the
 * right soft key -7 the menu, the left one -6 back.
 */
public class PlayTest {

	@Test
	public void aNewGameOfEachClassStartsOnLevelOne() throws Exception {
		// Class indexes 0 and 1 each go through the whole start from a restarted emulator, so the
		// second run does not reuse the first game.
		for (int playerClass = 0; playerClass < 2; playerClass++) {
			Game game = Emulator.restart();
			StartTest.choose(game, "English");
			// The two presses dismiss the popups the main menu opens with, so that a menu line can
			// be chosen.
			Emulator.press('5');
			Emulator.press('5');
			StartTest.choose(game, "New game");
			Dialog classes = (Dialog) game.getCurrentScreen();
			classes.select(playerClass);
			Emulator.press(-5);
			Player player = game.getPlayer();
			assertSame(game.getGameScreen(), game.getCurrentScreen());
			assertTrue(game.isInGame());
			assertEquals(1, game.getLevel().getDepth());
			// The player must be registered on the level at its own cell, not only hold
			// coordinates.
			assertSame(player, game.getLevel().getCreatureAt(player.getGridX(), player.getGridY()));
			assertSame(ClassData.getTemplate(0, playerClass), player.getTemplate());
		}
	}

	@Test
	public void thePlayerWalksEightWaysAndWallsAndClosedDoorsStopHim() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Player player = game.getPlayer();
		int[] keys = { '1', '2', '3', '4', '6', '7', '8', '9', -1, -2, -3, -4 };
		// steps[i] is the expected (dx, dy) for keys[i]; for example '7' moves to x-1, y+1 and the
		// arrow -3 moves to x-1, y.
		int[][] steps = { { -1, -1 }, { 0, -1 }, { 1, -1 }, { -1, 0 }, { 1, 0 }, { -1, 1 }, { 0, 1 }, { 1, 1 },
			{ 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
		for (int i = 0; i < keys.length; i++) {
			int x = player.getGridX();
			int y = player.getGridY();
			long time = game.getTime();
			Emulator.press(keys[i]);
			assertEquals(x + steps[i][0], player.getGridX());
			assertEquals(y + steps[i][1], player.getGridY());
			// Every step must advance game time, so each move costs a turn.
			assertTrue(game.getTime() > time);
		}
		// From (1,1), '7' aims at (0,2); the player's x must stay 1 and the first recent message
		// must start with "Wall".
		game.getLevel().moveCreature(player, 1, 1);
		Emulator.press('7');
		assertEquals(1, player.getGridX());
		assertTrue(player.getRecentMessages().firstElement().toString().startsWith("Wall"));

		// A tile of type 3 east of the player blocks the move on '6' and becomes type 4, so the
		// bump changes the tile instead of moving the player.
		game.getLevel().setTile(2, 1, (byte) 3);
		Emulator.press('6');
		assertEquals(1, player.getGridX());
		assertEquals(4, game.getLevel().getTileType(2, 1));
	}

	@Test
	public void bumpingAMonsterFightsItUntilItDiesAndDropsWhatItCarried() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Player player = game.getPlayer();
		Monster kobold = Emulator.monster(game, "kobold", 6, 5);
		Item dagger = (Item) kobold.getInventory().getItems().nextElement();
		boolean popups = false;
		// Capped at 100 rounds; the loop ends early once the kobold has left the level.
		for (int i = 0; i < 100 && game.getLevel().containsEntity(kobold); i++) {
			// Resetting hit points every round keeps the player alive through the whole loop, and
			// the kobold is rescheduled by 1000 each round as well.
			player.getHitPoints().set(20);
			game.getLevel().rescheduleCreature(kobold, 1000);
			Emulator.press('6');
			// Drawing and then updating the game screen lets isUpdateNeeded report pending damage
			// popups; any single round with one sets popups.
			game.getGameScreen().draw(new org.roguelikedevelopment.dweller.j2me.Graphics(
					javax.microedition.lcdui.Image.createImage(176, 220).getGraphics(), game.getPlatform().getCanvas()));
			game.getGameScreen().update(game.getTime());
			popups |= game.getGameScreen().isUpdateNeeded();
		}
		Vector messages = player.getRecentMessages();
		assertFalse(game.getLevel().containsEntity(kobold));
		assertTrue(messages.toString(), messages.toString().indexOf("You hit the kobold") >= 0);
		assertTrue(messages.toString(), messages.toString().indexOf("Your first kobold killed! (6xp)") >= 0);
		assertEquals(12, player.getExperience());
		assertTrue("damage popups", popups);
		// The kobold's dagger may land on a neighbouring cell, so the search covers the cells
		// around (6,5) and compares templates rather than objects.
		assertEquals(dagger.getTemplate(), findItemNear(game.getLevel(), 6, 5).getTemplate());
	}

	/**
	 * Scans the 3x3 block around (x, y) column by column from the left and returns the first item
	 * found, or null if there is none; an item at (5,6) is returned before one at (6,5).
	 */
	private static Item findItemNear(Level level, int x, int y) {
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (level.getItemAt(x + dx, y + dy) != null) {
					return level.getItemAt(x + dx, y + dy);
				}
			}
		}
		return null;
	}

	@Test
	public void monstersComeAndAttackAndASleepingOneWakesWhenHit() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Player player = game.getPlayer();
		Monster rat = Emulator.monster(game, "rat", 9, 5);
		// Up to 10 's' presses give the rat time to close in until it is adjacent, at distance 1.
		for (int i = 0; i < 10 && Position.entityDistance(rat, player) > 1; i++) {
			Emulator.press('s');
		}
		assertEquals(1, Position.entityDistance(rat, player));
		// Any one of the four outcomes counts as an attack, because a hit, a miss, a dodge and a
		// harmless blow are all possible results of one attack.
		String attacked = ".*(The rat hits you|The rat misses you|You dodge the rat|The rat does not hurt you).*";
		for (int i = 0; i < 20 && !player.getRecentMessages().toString().matches(attacked); i++) {
			Emulator.press('s');
		}
		assertTrue(player.getRecentMessages().toString(), player.getRecentMessages().toString().matches(attacked));

		// The bat is placed directly above the player, so the up arrow -1 attacks it; it must
		// start asleep.
		Monster bat = Emulator.monster(game, "giant bat", player.getGridX(), player.getGridY() - 1);
		assertTrue(bat.isAsleep());
		for (int i = 0; i < 100 && bat.isAsleep() && game.getLevel().containsEntity(bat); i++) {
			player.getHitPoints().set(20);
			Emulator.press(-1);
		}
		// Passes if the bat woke or died, because a killing blow also ends the loop.
		assertFalse(bat.isAsleep() && game.getLevel().containsEntity(bat));
	}

	@Test
	public void moreThanFourMessagesArePagedAndAKeyShowsTheNextPage() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Player player = game.getPlayer();
		// Six setName calls fill the message log; one key leaves 2 entries in the log, and the
		// next key only shows the following page without moving the player.
		for (int i = 0; i < 6; i++) {
			player.setName("message " + i);
		}
		Emulator.pressKey('s');
		assertEquals(2, player.getMessageLog().size());
		int x = player.getGridX();
		Emulator.pressKey('6');
		assertEquals("the key shows the page and does not move", x, player.getGridX());
		assertTrue(player.getMessageLog().isEmpty());
	}

	@Test
	public void theCharacterSheetACreatureTheHistoryAndTheMinimap() throws Exception {
		Game game = Emulator.play(0);
		Emulator.arena(game);
		Monster rat = Emulator.monster(game, "rat", 8, 5);
		Emulator.press('@');
		assertTrue(game.getCurrentScreen() instanceof DetailScreen);
		// The character sheet opened by '@' must show the current depth, and -6 returns to the
		// game screen.
		assertTrue(Emulator.lines((Dialog) game.getCurrentScreen()).contains("Depth: 1"));
		Emulator.press(-6);
		assertSame(game.getGameScreen(), game.getCurrentScreen());

		Emulator.press('s');
		// '#' then fire looks at a creature; with the rat as the only monster, its description is
		// shown and it becomes the player's target.
		Emulator.press('#');
		Emulator.press(-5);
		assertTrue(game.getCurrentScreen() instanceof DetailScreen);
		assertTrue(Emulator.lines((Dialog) game.getCurrentScreen()).contains("A filthy rodent."));
		assertSame(rat, game.getPlayer().getTarget());
		Emulator.press(-6);

		Emulator.press(-7);
		StartTest.choose(game, "History");
		// Looking at the rat also writes its description into the history, which is reached
		// through the -7 menu.
		assertTrue(Emulator.lines((Dialog) game.getCurrentScreen()).toString(), Emulator.lines((Dialog) game.getCurrentScreen()).contains("You see the rat. A filthy rodent."));
		Emulator.press(-6);
		Emulator.press(-7);
		StartTest.choose(game, "Minimap on/off");
		// Toggling the minimap closes the menu and returns straight to the game screen.
		assertTrue(game.getMinimap().isVisible());
		assertSame(game.getGameScreen(), game.getCurrentScreen());
	}
}
