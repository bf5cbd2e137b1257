package org.roguelikedevelopment.dweller.j2me;

/**
 * The drawing context the game's screens draw with, over the device's.
 */
public class Graphics {

	private javax.microedition.lcdui.Graphics g;
	private J2ME canvas;

	public Graphics(javax.microedition.lcdui.Graphics g, J2ME canvas) {
		this.g = g;
		this.canvas = canvas;
	}

	public void setColor(int rgb) {
		this.g.setColor(rgb);
	}

	public void fillRect(int x, int y, int width, int height) {
		this.g.fillRect(x, y, width, height);
	}

	public void drawRect(int x, int y, int width, int height) {
		this.g.drawRect(x, y, width, height);
	}

	/**
	 * Draws the text with its upper left corner at (x, y) in the canvas's font of that number.
	 */
	public void drawString(String text, int x, int y, int font) {
		this.g.setFont(this.canvas.getFont(font));
		this.g.drawString(text, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	}
}
