package unnamed;

import java.util.Vector;

import org.roguelikedevelopment.dweller.j2me.Graphics;

/**
 * The level around the player as characters, the message log at the top and the status line at
 * the bottom. The direction keys move the player; OPEN, CLOSE and DISARM wait for a direction;
 * a cursor picks the target of an item or a spell, or the creature to look at.
 */
public class GameScreen extends BaseScreen {

	private static final int[] PALETTE = { 0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA,
		0xAA5500, 0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF };

	/** no cursor; the cursor aims an item or a spell; the cursor looks at creatures */
	private static final int MOVE = 0, AIM = 1, LOOK = 2;

	private int mode = MOVE;
	/** OPEN, CLOSE or DISARM waiting for its direction */
	private Action pending;
	private Item aimedItem;
	private Effect aimedSpell;
	private int cursorX;
	private int cursorY;
	/** the cell in the upper left corner of the view */
	private int originX;
	private int originY;

	public GameScreen(Game game) {
		super(game, true, true, 0);
	}

	public String getKey() {
		return "game";
	}

	/**
	 * The game screen shows the player's messages as they come.
	 */
	public boolean isModal() {
		return true;
	}

	public int getCellWidth() {
		return this.canvas.stringWidth(0, "W");
	}

	public int getCellHeight() {
		return this.canvas.getFontHeight(0);
	}

	public int cellLeft(int x) {
		return (x - this.originX) * getCellWidth();
	}

	public int cellTop(int y) {
		return (y - this.originY) * getCellHeight();
	}

	protected String getHeaderText() {
		return this.game.getPlayer().getStatusString(false) + " " + getGoldText();
	}

	/**
	 * A key shows the next page of messages while more are waiting; else the messages go and the
	 * key acts.
	 */
	public Vector handleKey(int key) {
		Player player = this.game.getPlayer();
		clearLog();
		if (!player.getMessageLog().isEmpty()) {
			pushMessages(player);
			return null;
		}
		return super.handleKey(key);
	}

	/**
	 * A touch steps toward the cell, or moves the cursor there.
	 */
	public Action pickAt(Position pos) {
		Player player = this.game.getPlayer();
		int x = this.originX + pos.x / getCellWidth();
		int y = this.originY + pos.y / getCellHeight();
		if (this.mode != MOVE) {
			if (x == this.cursorX && y == this.cursorY) {
				return Action.SELECT;
			}
			this.cursorX = Level.clampX(x);
			this.cursorY = Level.clampY(y);
			requestUpdate();
			return null;
		}
		Action action = Direction.toward(player, x, y).toAction();
		return action == null ? Action.SELECT : action;
	}

	public int handleAction(Action action) {
		Player player = this.game.getPlayer();
		Level level = this.game.getLevel();
		Direction dir = Direction.of(action);
		if (this.mode != MOVE) {
			return aim(action, dir);
		}
		if (this.pending != null) {
			Action waiting = this.pending;
			this.pending = null;
			if (dir == null) {
				return 0;
			}
			int x = player.getGridX() + dir.dx;
			int y = player.getGridY() + dir.dy;
			if (waiting == Action.OPEN) {
				return player.openDoor(level, x, y);
			} else if (waiting == Action.CLOSE) {
				return player.closeDoor(level, x, y);
			}
			return player.disarmTrap(level, x, y);
		}
		if (dir != null) {
			return player.moveBy(level, dir);
		}
		byte tile = level.getTileType(player.getGridX(), player.getGridY());
		if (action == Action.SELECT) {
			if (tile == 5 || tile == 6) {
				return useStairs(player, level, tile);
			} else if (level.getItemAt(player.getGridX(), player.getGridY()) != null) {
				return player.pickUpItem(level);
			}
			player.searchSurroundings(level, true);
			return player.getMoveCost();
		} else if (action == Action.MENU || action == Action.ESCAPE || action == Action.BACK) {
			this.game.showMainMenu();
		} else if (action == Action.PICKUP) {
			return player.pickUpItem(level);
		} else if (action == Action.STAIRS) {
			return useStairs(player, level, tile);
		} else if (action == Action.OPEN || action == Action.CLOSE || action == Action.DISARM) {
			this.pending = action;
			tell(Messages.get("PROMPT_DIRECTION"));
		} else if (action == Action.SEARCH) {
			player.searchSurroundings(level, true);
			return player.getMoveCost();
		} else if (action == Action.FIRE) {
			Item missiles = player.getEquippedItem(9);
			if (missiles == null || player.getEquippedItem(8) == null) {
				tell(Messages.get("FIRE_NOMISSILES"));
			} else {
				startTargeting(missiles, null, player.getGridX(), player.getGridY());
			}
		} else if (action == Action.LOOK) {
			startLooking();
		} else if (action == Action.INVENTORY) {
			this.game.showInventory(null);
		} else if (action == Action.CHARACTER) {
			this.game.showCharacter(player, null);
		} else if (action == Action.ABILITIES) {
			this.game.showAbilities();
		}
		return 0;
	}

	private void tell(String message) {
		Player player = this.game.getPlayer();
		player.setName(message);
		pushMessages(player);
	}

	private int useStairs(Player player, Level level, byte tile) {
		if (tile == 5) {
			this.game.changeLevel(level.getDepth() + 1, false);
		} else if (tile == 6) {
			this.game.changeLevel(level.getDepth() - 1, false);
		} else {
			tell(Messages.get("STAIRS_NONE"));
			return 0;
		}
		return player.getMoveCost();
	}

	/**
	 * Puts up the cursor for the item or the spell: for harm, on the player's target if he has one
	 * in view, else at (x, y).
	 */
	public void startTargeting(Item item, Effect spell, int x, int y) {
		this.aimedItem = item;
		this.aimedSpell = spell;
		this.mode = AIM;
		Entity target = this.game.getPlayer().getTarget();
		Effect[] uses = (item == null) ? new Effect[] { spell } : item.getSpells(item.getUseAction());
		boolean harm = item != null && item.getType() == 8 || uses != null && uses[0].isOffensive();
		if (harm && target != null && this.game.getLevel().isSeen(target.getGridX(), target.getGridY())) {
			x = target.getGridX();
			y = target.getGridY();
		}
		this.cursorX = x;
		this.cursorY = y;
		tell(Messages.get("PROMPT_TARGET"));
	}

	/**
	 * Puts the cursor on the player's target, else on the next creature in view.
	 */
	private void startLooking() {
		Player player = this.game.getPlayer();
		Vector inView = creaturesInView();
		if (inView.isEmpty()) {
			tell(Messages.get("LOOK_NOTHING"));
			return;
		}
		Entity next = (Entity) inView.elementAt(0);
		if (this.mode == LOOK) {
			int at = inView.indexOf(this.game.getLevel().getCreatureAt(this.cursorX, this.cursorY));
			next = (Entity) inView.elementAt((at + 1) % inView.size());
		} else if (player.getTarget() != null && inView.contains(player.getTarget())) {
			next = player.getTarget();
		}
		this.mode = LOOK;
		this.cursorX = next.getGridX();
		this.cursorY = next.getGridY();
		tell(next.getName());
	}

	private Vector creaturesInView() {
		Level level = this.game.getLevel();
		Vector creatures = new Vector();
		for (int x = 0; x < 43; x++) {
			for (int y = 0; y < 21; y++) {
				Creature2 creature = level.getCreatureAt(x, y);
				if (creature != null && creature != this.game.getPlayer() && level.isSeen(x, y) && creature.isVisible()) {
					creatures.addElement(creature);
				}
			}
		}
		return creatures;
	}

	/**
	 * Moves the cursor, or applies what it aims at the creature or item under it in view.
	 * @return the time it took
	 */
	private int aim(Action action, Direction dir) {
		Player player = this.game.getPlayer();
		Level level = this.game.getLevel();
		if (dir != null) {
			this.cursorX = Level.clampX(this.cursorX + dir.dx);
			this.cursorY = Level.clampY(this.cursorY + dir.dy);
		} else if (action == Action.LOOK && this.mode == LOOK) {
			startLooking();
		} else if (action == Action.BACK || action == Action.CANCEL || action == Action.ESCAPE) {
			this.mode = MOVE;
		} else if (action == Action.SELECT) {
			int lookingOrAiming = this.mode;
			this.mode = MOVE;
			Entity target = level.isSeen(this.cursorX, this.cursorY) ? level.getCreatureAt(this.cursorX, this.cursorY) : null;
			if (target == null && level.isSeen(this.cursorX, this.cursorY)) {
				target = level.getItemAt(this.cursorX, this.cursorY);
			}
			if (target == null) {
				tell(Messages.get("AIM_NOTARGET"));
			} else if (lookingOrAiming == LOOK) {
				if (target != player && target instanceof Creature2) {
					player.setTarget(target);
					this.game.showCharacter(target, null);
				}
			} else {
				// what hits the player himself does not make him his own target
				Entity before = player.getTarget();
				int cost = (this.aimedItem != null) ? player.useItemOn(this.game, this.aimedItem, target)
					: player.castSpellAt(level, target, this.aimedSpell, player.getLevel());
				if (player.getTarget() == player) {
					player.setTarget(before);
				}
				return cost;
			}
		}
		requestUpdate();
		return 0;
	}

	public void draw(Graphics g) {
		Level level = this.game.getLevel();
		Player player = this.game.getPlayer();
		int width = this.canvas.getWidth();
		int height = this.canvas.getHeight() - this.canvas.getFontHeight(0) - 3;
		g.setColor(0);
		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		int columns = width / getCellWidth();
		int rows = height / getCellHeight();
		boolean cursor = this.mode != MOVE;
		this.originX = origin(cursor ? this.cursorX : player.getGridX(), columns, 43);
		this.originY = origin(cursor ? this.cursorY : player.getGridY(), rows, 21);
		for (int x = this.originX; x < this.originX + columns && x < 43; x++) {
			for (int y = this.originY; y < this.originY + rows && y < 21; y++) {
				drawCell(g, level, x, y);
			}
		}
		if (cursor) {
			g.setColor(0xFFFF00);
			g.drawRect(cellLeft(this.cursorX), cellTop(this.cursorY), getCellWidth() - 1, getCellHeight() - 1);
		}
		if (this.game.getMinimap().isVisible()) {
			this.game.getMinimap().draw(g, level, player, width, cellTop(player.getGridY()) < 21 * 2 + 2 ? height - 21 * 2 - 2 : 0);
		}
		drawOverlays(g);
		this.messageLog.draw(g, 0);
		super.draw(g);
	}

	/**
	 * @return the first cell of a view of the size that keeps the focus in its middle
	 */
	private static int origin(int focus, int size, int cells) {
		if (size >= cells) {
			return 0;
		}
		return Math.max(0, Math.min(focus - size / 2, cells - size));
	}

	/**
	 * A cell in view shows its creature, else its item, else its tile; a cell mapped before shows
	 * its tile darker. A hidden trap looks like floor, a hidden trapped chest like a chest.
	 */
	private void drawCell(Graphics g, Level level, int x, int y) {
		boolean inView = level.isSeen(x, y);
		if (!inView && !level.hasFlag2(x, y)) {
			return;
		}
		Creature2 creature = inView ? level.getCreatureAt(x, y) : null;
		Item item = inView ? level.getItemAt(x, y) : null;
		char glyph;
		int colour;
		if (creature != null && (creature.isVisible() || creature == this.game.getPlayer())) {
			glyph = (char) creature.getTemplate().glyph;
			colour = PALETTE[creature.getTemplate().colour & 15];
		} else if (item != null) {
			glyph = (char) item.getTemplate().glyph;
			colour = PALETTE[item.getTemplate().colour & 15];
		} else {
			int tile = level.getTileType(x, y);
			if (level.hasFlag10(x, y)) {
				tile = (tile == 17) ? 18 : 1;
			}
			short[] attributes = TileTypes.attributes[tile];
			glyph = (char) attributes[0];
			colour = (attributes[5] << 16) | (attributes[6] << 8) | attributes[7];
			if (!inView) {
				colour = (colour >> 1) & 0x7F7F7F;
			}
		}
		g.setColor(colour);
		g.drawString(String.valueOf(glyph), cellLeft(x), cellTop(y), 0);
	}
}
