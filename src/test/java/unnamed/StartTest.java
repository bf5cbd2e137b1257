/*
 * Plays the first screens through key presses and checks them by reading the menus' lines. The
 * choose helper is shared with the other tests: it clears popups, finds a line by its text and
 * fires on it, so callers need only the visible text.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * The start, the language choice and the main menu's about and donate entries, played with the
 * keys: fire (-5) selects, the arrows (-1 up, -2 down) move.
 */
public class StartTest {

	/**
	 * Casts the current screen, so callers must be on a dialog screen.
	 */
	private static Dialog menu(Game game) {
		return (Dialog) game.getCurrentScreen();
	}

	/** Highlights the menu line with the text and selects it. */
	static void choose(Game game, String text) throws Exception {
		// Popups are dismissed first with '5', so the fire press acts on the menu itself.
		while (game.getCurrentScreen().isPopupActive()) {
			Emulator.press('5');
		}
		Vector lines = Emulator.lines(menu(game));
		int index = lines.indexOf(text);
		// A missing line fails with the text and the full list of lines, instead of selecting
		// index -1.
		assertTrue(text + " in " + lines, index >= 0);
		menu(game).select(index);
		Emulator.press(-5);
	}

	@Test
	public void firstStartAsksTheLanguageThenShowsTheMenuWithTheWelcomePopups() throws Exception {
		Game game = Emulator.restart();
		assertTrue(game.getCurrentScreen() instanceof LanguageMenu);
		choose(game, "English");
		assertTrue(game.getCurrentScreen() instanceof MainMenuScreen);
		assertTrue(game.getCurrentScreen().isPopupActive());
		assertEquals("1.0.0", game.getPlatform().getVersion());
		// The main menu opens with two popups, and two '5' presses clear them.
		Emulator.press('5');
		Emulator.press('5');
		assertFalse(game.getCurrentScreen().isPopupActive());
		assertEquals("New game", Emulator.lines(menu(game)).firstElement());

		// The language is asked only at the first start; a second start goes straight to the main
		// menu.
		game = Emulator.startAgain();
		assertTrue(game.getCurrentScreen() instanceof MainMenuScreen);
	}

	@Test
	public void theLanguageChosenChangesTheTextsAndIsKept() throws Exception {
		Game game = Emulator.restart();
		choose(game, "\u4e2d\u6587");
		Emulator.press('5');
		Emulator.press('5');
		// This entry is the zh MENU_NEWGAME text, so the menu has changed language.
		assertTrue(Emulator.lines(menu(game)).contains("\u65b0\u6e38\u620f"));
		choose(game, Messages.get("MENU_SETTINGS"));
		choose(game, Messages.get("SETTINGS_LANGUAGE"));
		choose(game, "English");
		assertEquals("New game", Emulator.lines(menu(game)).firstElement());
		// Effect names follow the language switch as well, not only the menu lines.
		assertEquals("heal", Effect.HEAL.getName());

		game = Emulator.startAgain();
		// English stays chosen after a restart.
		assertEquals("New game", Emulator.lines(menu(game)).firstElement());
	}

	@Test
	public void aboutShowsTheVersionAndTheThanksAndDonateHandsTheLinkToThePhone() throws Exception {
		Game game = Emulator.restart();
		choose(game, "English");
		Emulator.press('5');
		Emulator.press('5');
		choose(game, "About and credits");
		Vector about = Emulator.lines(menu(game));
		// The version must appear after the start of the first line, not at index 0.
		assertTrue(about.toString(), ((String) about.elementAt(0)).indexOf("1.0.0") > 0);
		assertEquals(Messages.get("TEXT_THANKS"), about.elementAt(1));
		Emulator.press(-6);
		assertTrue(game.getCurrentScreen() instanceof MainMenuScreen);

		choose(game, "Donate");
		// Choosing Donate must not open a popup.
		assertFalse("no fallback message", game.getCurrentScreen().isPopupActive());
	}
}
