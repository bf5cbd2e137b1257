package unnamed;

import org.roguelikedevelopment.dweller.j2me.J2ME;

/**
 * What the device gives the game.
 */
public interface Platform {

	J2ME getCanvas();

	String getVersion();

	boolean isDebugEnabled();

	/**
	 * @return false when the link cannot be opened
	 */
	boolean openUrl(String url);

	/**
	 * Ends the application.
	 */
	void exit();
}
