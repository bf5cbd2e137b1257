package unnamed;

import java.util.Vector;

import org.roguelikedevelopment.dweller.j2me.Graphics;
import org.roguelikedevelopment.dweller.j2me.J2ME;

/**
 * A box of text wrapped to its width, on a background colour, with a frame when its padding is 4
 * or more. Marks in the text: {c:r:g:b} sets the colour, {c} restores white, {i:n} and {m:n} are
 * the icons of item and monster n, drawn as blank boxes; "\n" breaks the line. A height of -1
 * fits the text.
 */
public class TextPanel {

	private static final int WHITE = 0xFFFFFF;

	private J2ME canvas;
	private int x;
	private int y;
	private int width;
	private int height;
	private int padX;
	private int padY;
	private int background;
	/** the texts added: String, font, and whether it is kept to one line */
	private Vector texts = new Vector();
	/** the wrapped lines: String, font */
	private Vector lines = new Vector();

	public TextPanel(J2ME canvas, int x, int y, int width, int height, int padX, int padY, int background) {
		this.canvas = canvas;
		this.background = background;
		setBounds(x, y, width, height, padX, padY);
	}

	public void setBounds(int x, int y, int width, int height, int padX, int padY) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.padX = padX;
		this.padY = padY;
		this.lines.removeAllElements();
		for (int i = 0; i < this.texts.size(); i++) {
			Object[] text = (Object[]) this.texts.elementAt(i);
			wrapText((String) text[0], ((Integer) text[1]).intValue(), ((Boolean) text[2]).booleanValue());
		}
	}

	public void clear() {
		this.texts.removeAllElements();
		this.lines.removeAllElements();
	}

	/**
	 * @param oneLine true to cut the text at the width instead of wrapping it
	 */
	public void addText(String text, int font, boolean oneLine) {
		this.texts.addElement(new Object[] { text, new Integer(font), new Boolean(oneLine) });
		wrapText(text, font, oneLine);
	}

	private void wrapText(String text, int font, boolean oneLine) {
		Vector wrapped = wrap(this.canvas, text, font, this.width - 2 * this.padX);
		for (int i = 0; i < wrapped.size() && (i == 0 || !oneLine); i++) {
			this.lines.addElement(new Object[] { wrapped.elementAt(i), new Integer(font) });
		}
	}

	public int lineCount() {
		return this.lines.size();
	}

	/**
	 * @return the height the panel takes on the screen
	 */
	public int getHeight() {
		if (this.height >= 0) {
			return this.height;
		}
		int total = 2 * this.padY;
		for (int i = 0; i < this.lines.size(); i++) {
			total += this.canvas.getFontHeight(((Integer) ((Object[]) this.lines.elementAt(i))[1]).intValue());
		}
		return total;
	}

	/**
	 * Draws the lines from the first one on; an empty panel of fitted height draws nothing.
	 */
	public void draw(Graphics g, int first) {
		int h = getHeight();
		if (this.lines.isEmpty() && this.height < 0) {
			return;
		}
		g.setColor(this.background);
		g.fillRect(this.x, this.y, this.width, h);
		if (this.padX >= 4) {
			g.setColor(0xC0C0C0);
			g.drawRect(this.x, this.y, this.width - 1, h - 1);
		}
		int lineY = this.y + this.padY;
		for (int i = first; i < this.lines.size() && lineY < this.y + h; i++) {
			Object[] line = (Object[]) this.lines.elementAt(i);
			int font = ((Integer) line[1]).intValue();
			drawLine(this.canvas, g, (String) line[0], font, this.x + this.padX, lineY);
			lineY += this.canvas.getFontHeight(font);
		}
	}

	/**
	 * @return the index after the mark that starts at i, or i when none does
	 */
	private static int markEnd(String text, int i) {
		if (text.charAt(i) == '{') {
			int end = text.indexOf('}', i);
			if (end > i && "cim".indexOf(text.charAt(i + 1)) >= 0) {
				return end + 1;
			}
		}
		return i;
	}

	private static int widthOf(J2ME canvas, String text, int font, int i, int end) {
		if (end > i) {
			return (text.charAt(i + 1) == 'c') ? 0 : canvas.getFontHeight(font);
		}
		return canvas.stringWidth(font, text.substring(i, i + 1));
	}

	/**
	 * Breaks the text into lines that fit the width: after a space or, as in Chinese, between
	 * any two wide characters. The colour in force at a break is set again at the start of the
	 * next line.
	 */
	public static Vector wrap(J2ME canvas, String text, int font, int width) {
		Vector result = new Vector();
		String[] paragraphs = StringUtil.split(text, '\n');
		String colour = "";
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = colour + paragraphs[p];
			do {
				int used = 0;
				int breakAt = -1;
				int i = 0;
				while (i < rest.length()) {
					int end = markEnd(rest, i);
					int w = widthOf(canvas, rest, font, i, end);
					if (used + w > width && i > 0) {
						if (end == i && rest.charAt(i) == ' ') {
							breakAt = i + 1;
						}
						break;
					}
					used += w;
					if (end > i) {
						i = end;
					} else {
						char c = rest.charAt(i++);
						if (c == ' ' || c > 0x2e80) {
							breakAt = i;
						}
					}
				}
				if (i < rest.length() && breakAt > 0) {
					i = breakAt;
				}
				String line = rest.substring(0, i);
				result.addElement(line);
				colour = colourAt(line);
				rest = rest.substring(i).trim();
				if (rest.length() > 0) {
					rest = colour + rest;
				}
			} while (rest.length() > 0);
		}
		return result;
	}

	/**
	 * @return the last colour mark in force at the end of the line, or ""
	 */
	private static String colourAt(String line) {
		String colour = "";
		for (int i = 0; i < line.length(); i++) {
			int end = markEnd(line, i);
			if (end > i && line.charAt(i + 1) == 'c') {
				colour = line.substring(i, end).equals("{c}") ? "" : line.substring(i, end);
			}
		}
		return colour;
	}

	/**
	 * Draws one line of text with its marks, in white unless a mark says otherwise.
	 */
	public static void drawLine(J2ME canvas, Graphics g, String line, int font, int x, int y) {
		int colour = WHITE;
		int fontHeight = canvas.getFontHeight(font);
		StringBuffer run = new StringBuffer();
		for (int i = 0; i <= line.length(); i++) {
			int end = (i < line.length()) ? markEnd(line, i) : i + 1;
			if (end > i || i == line.length()) {
				g.setColor(colour);
				g.drawString(run.toString(), x, y, font);
				x += canvas.stringWidth(font, run.toString());
				run.setLength(0);
				if (i == line.length()) {
					break;
				}
				String mark = line.substring(i, end);
				if (mark.charAt(1) == 'c') {
					colour = parseColour(mark);
				} else {
					g.setColor(0x808080);
					g.drawRect(x + 1, y + 1, fontHeight - 3, fontHeight - 3);
					x += fontHeight;
				}
				i = end - 1;
			} else {
				run.append(line.charAt(i));
			}
		}
	}

	private static int parseColour(String mark) {
		String[] parts = StringUtil.split(mark.substring(1, mark.length() - 1), ':');
		if (parts.length < 4) {
			return WHITE;
		}
		return (Integer.parseInt(parts[1]) << 16) | (Integer.parseInt(parts[2]) << 8) | Integer.parseInt(parts[3]);
	}
}
