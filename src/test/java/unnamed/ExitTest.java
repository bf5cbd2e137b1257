/*
 * Checks that choosing Exit in the menu reached after English and two '5' presses destroys the
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Game game = Emulator.restart();
		StartTest.choose(game, "English");
		Emulator.press('5');
		Emulator.press('5');
		Dialog menu = (Dialog) game.getCurrentScreen();
		Vector lines = Emulator.lines(menu);
		menu.select(lines.indexOf("Exit"));
		assertNotNull(MIDletBridge.getMIDletContext(Emulator.midlet()));
		// The key goes straight to the display, without the paint that Emulator.pressKey does
		// afterwards.
		MIDletBridge.getMIDletAccess(Emulator.midlet()).getDisplayAccess().keyPressed(-5);
		// Polls up to 100 times every 50 ms, about 5 seconds, for the context to go.
		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(Emulator.midlet()) != null; i++) {
			Thread.sleep(50);
		}
		assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(Emulator.midlet()));
	}
}
