package unnamed;

import java.util.Vector;

import org.roguelikedevelopment.dweller.j2me.Graphics;

/**
 * A screen with a title and lines. In a menu the highlighted line moves with UP and DOWN and is
 * chosen with SELECT; a dialog whose marker is ' ' shows text, which UP and DOWN scroll, and has
 * nothing highlighted unless select() says so. Lines that do not fit the screen scroll.
 * BACK, CANCEL and ESCAPE close the dialog, unless it is modal.
 */
public class Dialog extends BaseScreen {

	private String title;
	private char marker;
	private boolean modal;
	private int initialSelection;
	private Vector lines = new Vector();
	private int selected;
	/** the first line shown */
	private int top;

	/**
	 * @param firstSelected the line highlighted first
	 * @param marker the character put before the highlighted line; ' ' for a text, 0 for none
	 * @param modal whether the dialog shows the player's new messages
	 * @param menuType the kind of menu
	 */
	public Dialog(String title, int firstSelected, char marker, Game game, boolean modal, int menuType) {
		super(game, true, true, menuType);
		this.title = title;
		this.marker = marker;
		this.modal = modal;
		this.initialSelection = firstSelected;
		reset();
	}

	public void addLine(String line) {
		this.lines.addElement(line);
		requestUpdate();
	}

	public void addLines(Vector lines) {
		for (int i = 0; i < lines.size(); i++) {
			addLine((String) lines.elementAt(i));
		}
	}

	public void clearLines() {
		this.lines.removeAllElements();
		this.top = 0;
		requestUpdate();
	}

	public void setTitle(String title) {
		this.title = title;
		requestUpdate();
	}

	public void select(int index) {
		this.selected = index;
		scrollToSelection();
		requestUpdate();
	}

	public void selectNone() {
		this.selected = -1;
		requestUpdate();
	}

	public int getSelectedIndex() {
		return this.selected;
	}

	public Object getSelectedOption() {
		return (this.selected >= 0 && this.selected < this.lines.size()) ? this.lines.elementAt(this.selected) : null;
	}

	private boolean isText() {
		return this.marker == ' ';
	}

	/**
	 * Chooses the highlighted line; a dialog that is not a menu closes.
	 * @return the time the choice took
	 */
	protected int onSelect() {
		this.game.closeScreen();
		return 0;
	}

	/**
	 * Called each time the dialog is shown: the highlighted line is brought into view.
	 */
	public void onOpen() {
		if (this.selected >= this.lines.size()) {
			this.selected = this.lines.size() - 1;
		}
		scrollToSelection();
		requestUpdate();
	}

	/**
	 * Empties the dialog and highlights the first line again.
	 */
	public void reset() {
		clearLines();
		this.selected = isText() ? -1 : this.initialSelection;
	}

	public boolean isModal() {
		return this.modal;
	}

	public int handleAction(Action action) {
		if (action == Action.UP || action == Action.DOWN) {
			int step = (action == Action.UP) ? -1 : 1;
			if (this.selected < 0) {
				this.top = Math.max(0, Math.min(this.top + step, this.lines.size() - 1));
			} else if (!this.lines.isEmpty()) {
				select((this.selected + step + this.lines.size()) % this.lines.size());
			}
			requestUpdate();
		} else if (action == Action.SELECT) {
			return onSelect();
		} else if (!this.modal && (action == Action.BACK || action == Action.CANCEL || action == Action.ESCAPE)) {
			this.game.closeScreen();
		}
		return 0;
	}

	public String getKey() {
		return "dialog";
	}

	/**
	 * A touch on a line chooses it.
	 */
	public Action pickAt(Position pos) {
		int y = linesTop();
		for (int i = this.top; i < this.lines.size(); i++) {
			y += heightOf(i);
			if (pos.y < y) {
				if (isText()) {
					return null;
				}
				select(i);
				return Action.SELECT;
			}
		}
		return null;
	}

	/**
	 * The player's new messages go below the title, the lines below them.
	 */
	public void layout() {
		super.layout();
		this.messageLog.setBounds(0, this.canvas.getFontHeight(1) + 2, this.canvas.getWidth(), -1, 2, 2);
	}

	private int linesTop() {
		return this.canvas.getFontHeight(1) + 4 + (this.messageLog.lineCount() == 0 ? 0 : this.messageLog.getHeight());
	}

	private int linesBottom() {
		return this.canvas.getHeight() - this.canvas.getFontHeight(0) - 3;
	}

	private int textWidth() {
		return this.canvas.getWidth() - 4 - this.canvas.stringWidth(4, "> ");
	}

	private int heightOf(int line) {
		return TextPanel.wrap(this.canvas, (String) this.lines.elementAt(line), 4, textWidth()).size()
				* this.canvas.getFontHeight(4);
	}

	private void scrollToSelection() {
		if (this.selected < 0) {
			return;
		}
		if (this.selected < this.top) {
			this.top = this.selected;
		}
		while (this.top < this.selected) {
			int used = 0;
			for (int i = this.top; i <= this.selected && i < this.lines.size(); i++) {
				used += heightOf(i);
			}
			if (linesTop() + used <= linesBottom()) {
				break;
			}
			this.top++;
		}
	}

	public void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		g.setColor(0x202060);
		g.fillRect(0, 0, this.canvas.getWidth(), linesTop() - 2);
		TextPanel.drawLine(this.canvas, g, this.title, 1, 2, 2);
		int indent = this.canvas.stringWidth(4, "> ");
		int y = linesTop();
		int fontHeight = this.canvas.getFontHeight(4);
		for (int i = this.top; i < this.lines.size() && y < linesBottom(); i++) {
			Vector wrapped = TextPanel.wrap(this.canvas, (String) this.lines.elementAt(i), 4, textWidth());
			if (i == this.selected) {
				g.setColor(0x404080);
				g.fillRect(0, y, this.canvas.getWidth(), wrapped.size() * fontHeight);
				if (this.marker != 0 && this.marker != ' ') {
					g.setColor(0xFFFFFF);
					g.drawString(String.valueOf(this.marker), 2, y, 4);
				}
			}
			for (int k = 0; k < wrapped.size(); k++) {
				TextPanel.drawLine(this.canvas, g, (String) wrapped.elementAt(k), 4, 2 + indent, y);
				y += fontHeight;
			}
		}
		this.messageLog.draw(g, 0);
		super.draw(g);
	}
}
