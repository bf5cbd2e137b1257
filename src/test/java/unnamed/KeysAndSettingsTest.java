/*
 * Checks key binding, the commands list, the settings and the debug tools through the menus. Key
 * bindings live in the Action objects and last from one test to the next, so keepTheDefaultKeys
 * copies every action's two keys before each test and restoreTheDefaultKeys writes them back after
 * it. toMenu restarts, picks English and closes any welcome popups with '5' so each test starts at
 * the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * Defining keys, the commands list, the settings and the debug tools.
 */
public class KeysAndSettingsTest {

	/**
	 * Two slots per action: the primary at 2i and the secondary at 2i + 1, so action 3 keeps its
	 * keys at 6 and 7.
	 */
	private int[] defaults;

	@org.junit.Before
	public void keepTheDefaultKeys() {
		Action[] actions = Action.getAll();
		this.defaults = new int[actions.length * 2];
		for (int i = 0; i < actions.length; i++) {
			this.defaults[2 * i] = actions[i].getPrimary();
			this.defaults[2 * i + 1] = actions[i].getSecondary();
		}
	}

	@org.junit.After
	public void restoreTheDefaultKeys() {
		Action[] actions = Action.getAll();
		for (int i = 0; i < actions.length; i++) {
			actions[i].setPrimary(this.defaults[2 * i]);
			actions[i].setSecondary(this.defaults[2 * i + 1]);
		}
	}

	private static Game toMenu() throws Exception {
		Game game = Emulator.restart();
		StartTest.choose(game, "English");
		while (game.getCurrentScreen().isPopupActive()) {
			Emulator.press('5');
		}
		return game;
	}

	@Test
	public void everyActionIsRedefinedAndTheNewKeysWorkAtOnceAndAfterARestart() throws Exception {
		Game game = toMenu();
		StartTest.choose(game, "Settings");
		StartTest.choose(game, "Define keys");
		Action[] actions = Action.getAll();
		// Keys are handed out from 'A' upward, two per action the dialog asks for; locked actions
		// are skipped so the letters stay in step. UP, the first action, gets 'A' and 'B', so
		// Down's primary becomes 'C', which is pressed at the end.
		int key = 'A';
		for (int i = 0; i < actions.length; i++) {
			if (!actions[i].isPrimaryLocked()) {
				Emulator.press(key++);
				Emulator.press(key++);
			}
		}
		// After the last key the dialog is still open; one more press returns to the main menu.
		assertTrue(game.getCurrentScreen() instanceof KeysDialog);
		Emulator.press('!');
		assertTrue(game.getCurrentScreen() instanceof MainMenuScreen);
		assertEquals('A', Action.UP.getPrimary());
		assertEquals('B', Action.UP.getSecondary());
		// SELECT keeps -5 because its primary is locked and was never asked for.
		assertEquals(-5, Action.SELECT.getPrimary());

		// Changing UP in memory just before the restart proves the restart reads the stored 'A'
		// back rather than keeping the in-memory value.
		Action.UP.setPrimary(-1);
		game = Emulator.startAgain();
		assertEquals('A', Action.UP.getPrimary());
		while (game.getCurrentScreen().isPopupActive()) {
			Emulator.press('5');
		}
		Dialog menu = (Dialog) game.getCurrentScreen();
		// The selection is set to the first line so that the new Down key can be seen moving it to
		// the second.
		menu.select(0);
		Emulator.press('C');
		assertEquals("the new key of Down moves the selection", 1, menu.getSelectedIndex());
	}

	@Test
	public void theCommandsListShowsEveryActionWithItsKeys() throws Exception {
		Game game = toMenu();
		StartTest.choose(game, "Settings");
		StartTest.choose(game, "Commands");
		Dialog commands = (Dialog) game.getCurrentScreen();
		Vector lines = Emulator.lines(commands);
		Action[] actions = Action.getAll();
		// One line per action, in the order Action.getAll returns them, each written as name,
		// colon and the described keys.
		assertEquals(lines.toString(), actions.length, lines.size());
		for (int i = 0; i < actions.length; i++) {
			assertEquals(actions[i].getName() + ": " + game.describeKeys(actions[i]), lines.elementAt(i));
		}
		assertEquals("Down: DOWN, 8", lines.elementAt(1));
		assertEquals("Back: SOFT1, #8", lines.elementAt(10));
		// The list highlights nothing, and the UP and DOWN presses that follow scroll it without
		// leaving the screen.
		assertEquals("nothing highlighted after a redraw", -1, commands.getSelectedIndex());
		Emulator.press(-2);
		Emulator.press(-1);
		assertSame("UP and DOWN scroll", commands, game.getCurrentScreen());
		Emulator.press('x');
		assertFalse(game.getCurrentScreen() instanceof KeysDialog);
	}

	@Test
	public void theLanguageAndTheHelpPopupsAreSetAndKept() throws Exception {
		Game game = toMenu();
		StartTest.choose(game, "Settings");
		// Choosing the "on" line flips the setting, and the same line then reads "off".
		StartTest.choose(game, "Help popups: on");
		assertTrue(Emulator.lines((Dialog) game.getCurrentScreen()).contains("Help popups: off"));
		StartTest.choose(game, "Language");
		StartTest.choose(game, "\u4e2d\u6587");
		// Both choices must survive the restart: no welcome popups come up, and the first menu
		// line is in the chosen language.
		game = Emulator.startAgain();
		assertFalse("no welcome popups", game.getCurrentScreen().isPopupActive());
		assertEquals("\u65b0\u6e38\u620f", Emulator.lines((Dialog) game.getCurrentScreen()).firstElement());
	}

	@Test
	public void theDebugToolsCheckAndShowTheLevelAndMarkThePlayerACheater() throws Exception {
		Game game = Emulator.play(0);
		// Without the "debug" system property the menu opened by -7 has no debug entry.
		Emulator.press(-7);
		assertFalse(Emulator.lines((Dialog) game.getCurrentScreen()).contains("Debug tools"));
		while (game.getCurrentScreen().isPopupActive()) {
			Emulator.press('5');
		}
		// Setting the property is enough; the entry shows once the menu is closed and opened
		// again.
		System.setProperty("debug", "true");
		Emulator.press(-6);
		Emulator.press(-7);
		StartTest.choose(game, "Debug tools");
		StartTest.choose(game, "Check the level");
		assertEquals("[Level valid: true]", Emulator.lines((Dialog) game.getCurrentScreen()).toString());
		Emulator.press(-6);
		Emulator.press(-7);
		StartTest.choose(game, "Debug tools");
		StartTest.choose(game, "Show the whole map");
		Vector rows = Emulator.lines((Dialog) game.getCurrentScreen());
		// The map dump has 21 rows, the level height, and each row matches the level's own text
		// row.
		assertEquals(21, rows.size());
		assertEquals(StringUtil.split(game.getLevel().toString(), '\n')[5], rows.elementAt(5));
		Emulator.press(-6);
		Emulator.press('@');
		assertTrue(Emulator.lines((Dialog) game.getCurrentScreen()).contains("You have used the debug tools."));
		Emulator.press(-6);

		Player player = game.getPlayer();
		// Tile 8 is put east of the player; with 1 hit point left, walking east and west over it
		// repeats until the game-over dialog appears, which states there is no score because the
		// debug tools were used.
		game.getLevel().setTile(player.getGridX() + 1, player.getGridY(), (byte) 8);
		game.getLevel().setTile(player.getGridX() + 1, player.getGridY() + 1, (byte) 2);
		player.getHitPoints().value = 1;
		for (int i = 0; i < 50 && !(game.getCurrentScreen() instanceof GameOverDialog); i++) {
			Emulator.press(i % 2 == 0 ? '6' : '4');
		}
		assertTrue(game.getCurrentScreen() instanceof GameOverDialog);
		assertEquals("[You used the debug tools, so the game has no score.]", Emulator.lines((Dialog) game.getCurrentScreen()).toString());
	}

	@Test
	public void aLockedKeySurvivesClearingAndBindingsAreReadBack() throws Exception {
		Game game = Emulator.restart();
		// Clearing has no effect on a locked primary, and here none on SELECT's secondary either,
		// while MENU's primary, which is not locked, is cleared.
		Action.SELECT.clearPrimary();
		Action.SELECT.clearSecondary();
		Action.MENU.clearPrimary();
		assertEquals(-5, Action.SELECT.getPrimary());
		assertEquals('5', Action.SELECT.getSecondary());
		assertFalse(Action.MENU.hasPrimary());
		Action.MENU.setPrimary('m');
		// The keys are stored, overwritten in memory and loaded back, so the final checks only
		// pass if loading restores 'm' and fromKey maps it to MENU again.
		Action.storeKeys(game.getStorage());
		Action.MENU.setPrimary(-7);
		Action.loadKeys(game.getStorage());
		assertEquals('m', Action.MENU.getPrimary());
		assertTrue(Action.fromKey('m').contains(Action.MENU));
	}
}
