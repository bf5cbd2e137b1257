package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void firstStartAsksForTheLanguage() throws Exception {
		Game game = Emulator.restart();
		assertTrue(game.getCurrentScreen() instanceof LanguageMenu);
	}
}
