/*
 * Abstract base for the game's screens, holding the shared layout: a message log across the top, a
 * status line across the bottom, and a queue of popup panels shown one at a time. queuePopup only
 * adds panels to the queue; nextPopup or advancePopup must be called to make one visible, and draw
 * paints it only while popupActive is set. Listeners live in a static table keyed by getKey(), so
 * every screen returning the same key shares one list; update prunes finished ones and
 * drawOverlays paints them. Most state changes set needsUpdate, and draw is the one place that
 * clears it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.roguelikedevelopment.dweller.j2me.Graphics;
import org.roguelikedevelopment.dweller.j2me.J2ME;

public abstract class BaseScreen {

	/**
	 * FIFO of pending popup panels; nextPopup always takes the element at index 0.
	 */
	private Vector popupQueue = new Vector();
	private TextPanel currentPopup;
	private boolean popupActive = false;
	/**
	 * Starts true so a new screen is drawn at least once; set by most state changes and cleared
	 * only at the end of draw.
	 */
	private boolean needsUpdate = true;
	private int menuType;
	
	protected TextPanel statusPanel;
	protected TextPanel messageLog;
	
	/**
	 * Static, so listener lists outlive screen instances and are shared by every screen whose
	 * getKey() returns an equal string.
	 */
	private static Hashtable listenersByKey = new Hashtable();
	protected boolean fullRedraw;
	protected boolean hasPointerInput;
	
	protected Game game;
	protected J2ME canvas;
	protected Platform host;
	
	public BaseScreen(Game game, boolean fullRedraw, boolean hasPointerInput, int menuType) {
		this.host = game.getPlatform();
		this.canvas = this.host.getCanvas();
		this.game = game;
		this.fullRedraw = fullRedraw;
		// Pointer input is enabled only when the caller asks for it and the canvas also reports
		// pointer events.
		this.hasPointerInput = hasPointerInput && this.canvas.hasPointerEvents();
		this.menuType = menuType;
		
		/*
		 * Standard layout is:
		 * top line: message log.
		 * bottom line: status line.
		 */
		int playerInventoryHeight = this.canvas.getFontHeight(0) + 2;
		// Status row sits one pixel above a band of font height plus 2; e.g. canvas height 320 and
		// font height 14 give 320 - 16 - 1 = 303.
		int uiRowY = this.canvas.getHeight() - playerInventoryHeight - 1;
		this.statusPanel = new TextPanel(this.canvas, 0, uiRowY, this.canvas.getWidth(), -1,
				1,
				1,
				0);
		this.messageLog = new TextPanel(this.canvas, 0, 0, this.canvas.getWidth(), -1,
				2,
				2,
				0);
	}
	
	public final boolean isLandscape() {
		return (this.canvas.getWidth() > this.canvas.getHeight());
	}
	
	/**
	 * @return the key under which the listeners of this screen are kept.
	 */
	public abstract String getKey();
	
	public final boolean isCurrent() {
		return (this.game.getCurrentScreen() == this);
	}
	
	/**
	 * Popup is inset 20 pixels from each side (width minus 40) and 30 from the top; layout
	 * reapplies the same bounds.
	 */
	protected final TextPanel createPopup() {
		return new TextPanel(this.canvas, 20, 30, this.canvas.getWidth() - 40, -1,
				7,
				7,
				0);
	}
	
	protected final void queuePopup(TextPanel popup) {
		this.popupQueue.addElement(popup);
	}
	
	public final boolean isUpdateNeeded() {
		return this.needsUpdate;
	}
	
	public final void requestUpdate() {
		this.needsUpdate = true;
	}
	
	public void setup() {
	}
	
	public final int getMenuType() {
		return this.menuType;
	}
	
	/**
	 * The key is read on each call, so the subclass's getKey() picks the shared list; the first
	 * listener for a key creates that list.
	 */
	public final void addListener(Listener listener) {
		String key = getKey();
		Vector listeners = (Vector) listenersByKey.get(key);
		if (listeners == null) {
			listeners = new Vector();
			listenersByKey.put(key, listeners);
		}
		listeners.addElement(listener);
	}

	public void update(long turn) {
		Vector listeners = (Vector) listenersByKey.get(getKey());
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		
		// Remove finished listeners.
		Vector removed = new Vector();
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			Listener listener = (Listener) e.nextElement();
			if (listener.isFinished()) {
				removed.addElement(listener);
			}
		}
		while (!removed.isEmpty()) {
			listeners.removeElement(removed.firstElement());
			removed.removeElementAt(0);
		}
		// Reached only when the key has at least one listener; the early return leaves needsUpdate
		// untouched.
		this.needsUpdate = true;
	}
	
	public void logMessages(Player player) {
		// Only screens whose isModal() returns true pull the player's pending messages here.
		if (isModal() && !player.getMessageLog().isEmpty()) {
			pushMessages(player);
		}
	}

	public final void activate() {
		this.fullRedraw = true;
		layout();
	}
	
	/**
	 * Lays out the status line, the message log and the current popup.
	 */
	public void layout() {
		// Standard layout is: top line message log, bottom line status line.
		int playerInventoryHeight = this.canvas.getFontHeight(0) + 2;
		int uiRowY = this.canvas.getHeight() - playerInventoryHeight - 1;
		
		if (this.currentPopup != null) {
			this.currentPopup.setBounds(20, 30, this.canvas.getWidth() - 40, -1,
				7, 7);
		}
		// The status panel gets an explicit height here, while the message log keeps -1 as in the
		// constructor.
		this.statusPanel.setBounds(0, uiRowY, this.canvas.getWidth(), playerInventoryHeight,
				1,
				1);
		this.messageLog.setBounds(0, 0, this.canvas.getWidth(), -1,
				2,
				2);
		this.needsUpdate = true;
	}
	
	public final boolean isPopupActive() {
		return this.popupActive;
	}
	
	/**
	 * With an empty queue this hides the popup rather than clearing currentPopup, so the last
	 * panel is still referenced.
	 */
	public final void advancePopup() {
		if (this.popupQueue.size() > 0) {
			nextPopup();
		} else {
			this.popupActive = false;
			this.needsUpdate = true;
		}
	}
	/**
	 * Called when the dimensions of the surface the screen is drawn on has changed.
	 */
	public void onResize() {
		layout();
	}
	
	public final void clearMessages() {
		clearLog();
	}
	
	/**
	 * Requires a non-empty queue: elementAt(0) on an empty Vector throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void nextPopup() {
		this.currentPopup = (TextPanel) popupQueue.elementAt(0);
		popupQueue.removeElementAt(0);
		this.popupActive = true;
		this.needsUpdate = true;
	}
	
	public Vector handleKey(int key) {
		Log.write("GameUI.handleKey() " + key);
		return Action.fromKey(key);
	}
	
	public Action pickAt(Position pos) {
		return null;
	}
	
	public Action pickAction(Position pos, long turnId, int turnCounter, Direction input, boolean numericOnly) {
		return null;
	}
	
	public Action pickInput(Direction input) {
		return null;
	}
	
	public abstract int handleAction(Action action);
	
	/**
	 * The popup is painted before the status line, and the status line only on a full redraw;
	 * needsUpdate is cleared either way.
	 */
	public void draw(Graphics graphics) {
		if (this.popupActive) {
			this.currentPopup.draw(graphics, 0);
		}
		if (this.fullRedraw) {
			String headerText = getHeaderText();
			
			this.statusPanel.clear();
			this.statusPanel.addText(headerText, 4, true);
			this.statusPanel.draw(graphics, 0);
		}
		this.needsUpdate = false;
	}
	
	protected final void drawOverlays(Graphics graphics) {
		// Draws every listener under the key, including finished ones that update has not pruned
		// yet.
		Vector listeners = (Vector) listenersByKey.get(getKey());
		if (listeners == null) {
			return;
		}
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			Listener listener = (Listener) e.nextElement();
			listener.draw(this.canvas, graphics);
		}
	}
	
	protected String getHeaderText() {
		return "";
	}

	protected final String getGoldText() {
		Player player = this.game.getPlayer();
		Entity item = player.getInventory().findByTemplate(ClassData.getTemplate(17, 0).templateNumber);
		// The item's energy is the gold count shown; no matching item or an energy of 0 both give
		// the GOLD_NONE text.
		if (item != null && item.getEnergy() != 0) {
			return "{i:" + item.getSize() + "}" + item.getEnergy() + " " + Messages.get("GOLD_COINS");
		} else {
			return Messages.get("GOLD_NONE");
		}
	}
	
	public boolean isModal() {
		return false;
	}
	
	protected final String describe(Entity creature) {
		// Friendly entities are cast to Item and all others to Creature2, so an entity of the
		// other type throws ClassCastException.
		if (creature.isFriendly()) {
			return describeItem((Item) creature);
		} else {
			return describeMonster((Creature2) creature);
		}
	}
	
	protected static String describeItem(Item item) {
		return "{i:" + item.getSize() + "}" + item.getSummary();
	}
	
	protected static String describeMonster(Creature2 creature) {
		return "{m:" + creature.getSize() + "}" + creature.getStatusString(false);
	}
	
	public final void clearLog() {
		this.messageLog.clear();
		this.needsUpdate = true;
	}
	
	public final void pushMessages(Player player) {
		if (player == null) {
			return;
		}
		// A log already holding 4 or more lines takes nothing and gets no MORE marker.
		if (this.messageLog.lineCount() >= 4) {
			return;
		}
		Vector msgs = player.getMessageLog();
		// Messages are taken from the end of the player's Vector and removed from it; e.g. 6
		// pending with an empty panel adds 4, leaves 2 and appends MORE as a fifth line.
		while (!msgs.isEmpty() && this.messageLog.lineCount() < 4) {
			String msg = (String) msgs.lastElement();
			msgs.removeElementAt(msgs.size() - 1);
			this.messageLog.addText(msg, 4, false);
		}
		if (!msgs.isEmpty()) {
			this.messageLog.addText(Messages.get("MORE"), 4, false);
		}
		this.needsUpdate = true;
	}
}
