/*
 * Checks that pausing the MIDlet stores the running game under the "game" record and that the next
 * start resumes it. The first test alters a game on depth two, pauses it, starts again, and
 * compares the level, time, player and monsters with the kept objects before letting a new game
 * replace the save. The second test ends a game and checks that no record is left.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A game kept when the phone pauses the game and resumed at the next start.
 */
public class SaveTest {

	@Test
	public void aGameOnDepthTwoContinuesAfterARestartAndANewGameReplacesIt() throws Exception {
		final Game game = Emulator.play(0);
		// The level change runs through Emulator.onEventThread rather than directly on the test
		// thread.
		Emulator.onEventThread(new Runnable() {
			public void run() {
				game.changeLevel(2, false);
			}
		});
		Player player = game.getPlayer();
		Item bow = player.getEquippedItem(8);
		// Emptying slot 8 lets the resumed game show that an unequipped slot is kept as well.
		player.unequipItem(bow);
		for (int i = 0; i < 3; i++) {
			Emulator.press('s');
		}
		String map = game.getLevel().toString();
		long time = game.getTime();
		MIDletBridge.getMIDletAccess(Emulator.midlet()).pauseApp();
		assertNotNull("kept", game.getStorage().read("game"));

		// The resumed game opens a screen with an Inventory line; leaving it with -6 must land on
		// the game screen.
		Game resumed = Emulator.startAgain();
		StartTest.choose(resumed, "Inventory");
		Emulator.press(-6);
		assertSame(resumed.getGameScreen(), resumed.getCurrentScreen());
		Player back = resumed.getPlayer();
		assertNotSame(player, back);
		assertEquals(2, resumed.getLevel().getDepth());
		assertEquals(map, resumed.getLevel().toString());
		assertEquals(time, resumed.getTime());
		assertTrue(player.matches(back));
		assertEquals(player.getGridX(), back.getGridX());
		assertEquals(player.getGridY(), back.getGridY());
		assertEquals(player.getMaxDepth(), back.getMaxDepth());
		assertEquals(player.getInventory().getTotalWeight(), back.getInventory().getTotalWeight());
		assertNull(back.getEquippedItem(8));
		// The resumed weapon must be the same object as the inventory's item of that template, not
		// a separate copy.
		assertSame(back.getWeapon(), back.getInventory().findByTemplate(player.getWeapon().getTemplateIndex()));
		int monsters = 0;
		for (Enumeration e = resumed.getLevel().actorEnumeration(); e.hasMoreElements(); monsters++) {
			Entity monster = (Entity) e.nextElement();
			// Each resumed monster is matched by serial against the monster on the paused game's
			// level.
			assertTrue(monster.matches(game.getLevel().getEntity(monster.getSerial())));
		}
		assertTrue(monsters > 0);

		Emulator.press(-7);
		StartTest.choose(resumed, "New game");
		Emulator.press(-5);
		MIDletBridge.getMIDletAccess(Emulator.midlet()).pauseApp();
		// After a new game is started and paused, the next start shows depth one, so the new
		// game's save replaced the old one.
		assertEquals(1, Emulator.startAgain().getLevel().getDepth());
	}

	@Test
	public void aFinishedGameLeavesNothingToResume() throws Exception {
		Game game = Emulator.play(0);
		game.saveGame();
		Emulator.arena(game);
		Player player = game.getPlayer();
		// After one save, the player with 1 hit point steps onto a tile of type 8 at (6,5) and the
		// game ends; the next start must then find no record.
		game.getLevel().setTile(6, 5, (byte) 8);
		player.getHitPoints().value = 1;
		Emulator.press('6');
		assertTrue(game.getCurrentScreen() instanceof GameOverDialog);
		game = Emulator.startAgain();
		assertFalse(game.isInGame());
		assertNull(game.getStorage().read("game"));
	}
}
