/*
 * Queued as an event stamped with the game time; once fired it notes the wall-clock time and joins
 * the game screen's listeners, which draw it until isFinished turns true a second later.
 */
package unnamed;

import org.roguelikedevelopment.dweller.j2me.Graphics;
import org.roguelikedevelopment.dweller.j2me.J2ME;

/**
 * Text shown over an entity for a moment, rising as it fades: damage, experience, a wake-up.
 */
public class Popup extends Event implements Listener {

	private static final int DURATION = 1000;

	private String text;
	private Entity at;
	private int colour;
	private long shownAt;

	public Popup(String text, Entity at) {
		this(text, at, 0xFFFFFF);
	}

	public Popup(String text, Entity at, int colour) {
		this.text = text;
		this.at = at;
		this.colour = colour;
		this.time = Game.getInstance().getTime();
	}

	public void fire(Game game) {
		this.shownAt = System.currentTimeMillis();
		game.getGameScreen().addListener(this);
	}

	public boolean isFinished() {
		return System.currentTimeMillis() - this.shownAt > DURATION;
	}

	public void draw(J2ME canvas, Graphics g) {
		GameScreen screen = Game.getInstance().getGameScreen();
		// The text rises one cell height over the second: with 16-pixel cells, 500 ms in gives 500
		// * 16 / 1000 = 8 pixels up.
		int rise = (int) (System.currentTimeMillis() - this.shownAt) * screen.getCellHeight() / DURATION;
		int x = screen.cellLeft(this.at.getGridX()) + screen.getCellWidth() / 2
				- canvas.stringWidth(0, this.text) / 2;
		int y = screen.cellTop(this.at.getGridY()) - rise;
		// A black copy one pixel down and right is drawn first, so the coloured text has a shadow.
		g.setColor(0);
		g.drawString(this.text, x + 1, y + 1, 0);
		g.setColor(this.colour);
		g.drawString(this.text, x, y, 0);
	}
}
