package org.roguelikedevelopment.dweller.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import unnamed.Game;

/**
 * The full-screen canvas the game draws on: it paints the current screen and passes keys and
 * touches to the game. Fonts are numbered: even numbers plain, odd bold, all small.
 */
public class J2ME extends Canvas {

	private Game game;

	public J2ME() {
		setFullScreenMode(true);
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public Font getFont(int font) {
		return Font.getFont(Font.FACE_SYSTEM, (font & 1) != 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public int getFontHeight(int font) {
		return getFont(font).getHeight();
	}

	public int stringWidth(int font, String text) {
		return getFont(font).stringWidth(text);
	}

	protected void paint(javax.microedition.lcdui.Graphics g) {
		if (this.game != null && this.game.getCurrentScreen() != null) {
			this.game.getCurrentScreen().draw(new Graphics(g, this));
		}
	}

	protected void keyPressed(int key) {
		if (this.game != null && this.game.getCurrentScreen() != null) {
			this.game.handleKey(key);
		}
	}

	protected void keyRepeated(int key) {
		keyPressed(key);
	}

	protected void pointerPressed(int x, int y) {
		if (this.game != null && this.game.getCurrentScreen() != null) {
			this.game.handlePointer(x, y);
		}
	}

	protected void sizeChanged(int width, int height) {
		if (this.game != null && this.game.getCurrentScreen() != null) {
			this.game.getCurrentScreen().onResize();
			repaint();
		}
	}
}
