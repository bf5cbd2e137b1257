package unnamed;

import org.roguelikedevelopment.dweller.j2me.Graphics;
import org.roguelikedevelopment.dweller.j2me.J2ME;

/**
 * An overlay drawn over a screen until it has finished.
 */
public interface Listener {

	boolean isFinished();

	void draw(J2ME canvas, Graphics g);
}
