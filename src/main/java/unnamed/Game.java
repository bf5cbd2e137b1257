package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The running game: its screens, the current level and player, the turns, and what is kept on
 * the phone. The game time is the current level's turn. Stores: "game" the game in progress,
 * "levelN" the level left at depth N, and those of Settings, Action and HighScoreTable.
 */
public class Game {

	private static Game instance;

	private Platform platform;
	private Storage storage = new Storage();
	private Settings settings;
	private EventQueue eventQueue = new EventQueue();
	private Minimap minimap = new Minimap();
	private MainMenuScreen mainMenu;
	private GameScreen gameScreen;
	private BaseScreen current;
	private DetailScreen characterSheet;
	private MapBuilder mapBuilder;
	private Level level;
	private Player player;
	private boolean levelChanged;
	private int recallDepth;

	public Game(Platform platform) {
		instance = this;
		this.platform = platform;
		this.settings = new Settings(this.storage);
	}

	public static Game getInstance() {
		return instance;
	}

	/**
	 * Reads the keys and the language, resumes a saved game and shows the language choice while
	 * none was made, else the main menu (with the game's entries when one was resumed).
	 */
	public void start() {
		try {
			Action.loadKeys(this.storage);
		} catch (Exception e) {
			Log.error("Unable to read keys " + e);
		}
		String language = this.settings.getValue("DEFAULTLANGUAGE");
		if (language != null) {
			try {
				Messages.load(language);
			} catch (IOException e) {
				Log.error("Unable to load language " + e);
			}
		}
		resumeSavedGame();
		this.mainMenu = new MainMenuScreen(this, true);
		this.current = null;
		if (language == null) {
			closeScreen();
		} else {
			showMainMenu();
		}
	}

	public Platform getPlatform() {
		return this.platform;
	}

	public Storage getStorage() {
		return this.storage;
	}

	public Settings getSettings() {
		return this.settings;
	}

	public Level getLevel() {
		return this.level;
	}

	public Player getPlayer() {
		return this.player;
	}

	public EventQueue getEventQueue() {
		return this.eventQueue;
	}

	public Minimap getMinimap() {
		return this.minimap;
	}

	public GameScreen getGameScreen() {
		return this.gameScreen;
	}

	public long getTime() {
		return (this.level == null) ? 0 : this.level.getTurn();
	}

	public boolean isInGame() {
		return this.player != null && !this.player.isDead();
	}

	public BaseScreen getCurrentScreen() {
		return this.current;
	}

	public void setScreen(BaseScreen screen) {
		this.current = screen;
		screen.activate();
		screen.onResize();
		if (screen instanceof Dialog) {
			((Dialog) screen).onOpen();
		}
		if (this.player != null) {
			screen.logMessages(this.player);
		}
		repaint();
	}

	/**
	 * Returns to the game while one runs, else to the main menu; the language is chosen first.
	 */
	public void closeScreen() {
		if (this.settings.getValue("DEFAULTLANGUAGE") == null) {
			setScreen(new LanguageMenu(this));
		} else if (isInGame()) {
			setScreen(this.gameScreen);
		} else {
			setScreen(this.mainMenu);
		}
	}

	public void showMainMenu() {
		setScreen(this.mainMenu);
	}

	public void resume() {
		setScreen(this.gameScreen);
	}

	public void repaint() {
		this.platform.getCanvas().repaint();
	}

	/**
	 * A key shows the next popup while one is shown; else its actions go to the screen until one
	 * takes time or changes the screen.
	 */
	public void handleKey(int key) {
		BaseScreen screen = this.current;
		if (screen.isPopupActive()) {
			screen.advancePopup();
		} else {
			Vector actions = screen.handleKey(key);
			for (int i = 0; actions != null && i < actions.size() && this.current == screen; i++) {
				if (act(screen, (Action) actions.elementAt(i))) {
					break;
				}
			}
		}
		repaint();
	}

	public void handlePointer(int x, int y) {
		BaseScreen screen = this.current;
		if (screen.isPopupActive()) {
			screen.advancePopup();
		} else {
			Action action = screen.pickAt(new Position(x, y));
			if (action != null) {
				act(screen, action);
			}
		}
		repaint();
	}

	/**
	 * @return whether the action took the player's turn
	 */
	private boolean act(BaseScreen screen, Action action) {
		int cost = screen.handleAction(action);
		if (cost > 0 && this.player != null) {
			endTurn(cost);
		}
		if (this.player != null) {
			this.current.logMessages(this.player);
		}
		return cost > 0;
	}

	/**
	 * Runs the screen's overlays; called several times a second.
	 */
	public void update() {
		if (this.current != null) {
			this.current.update(getTime());
			if (this.current.isUpdateNeeded()) {
				repaint();
			}
		}
	}

	/**
	 * After the player's action of the cost: the creatures due act, the dead are buried, due
	 * events fire, and a fall, a recall or the player's death follows.
	 */
	public void endTurn(int cost) {
		this.level.setTurn(this.level.getTurn() + cost);
		buryDead();
		if (!this.player.isDead()) {
			this.level.runActors(this.player, getTime());
			buryDead();
			this.eventQueue.fireDue(this, getTime());
		}
		if (this.player.isDead()) {
			gameOver();
			return;
		}
		if (this.levelChanged) {
			this.levelChanged = false;
			changeLevel(this.level.getDepth() + 1, true);
		} else if (this.recallDepth > 0) {
			int depth = this.recallDepth;
			this.recallDepth = 0;
			if (depth != this.level.getDepth()) {
				changeLevel(depth, true);
			}
		}
		this.player.lookForNewEncounter(this.level);
	}

	private void buryDead() {
		Vector dead = new Vector();
		for (Enumeration e = this.level.getEntities(); e.hasMoreElements(); ) {
			Entity entity = (Entity) e.nextElement();
			if (entity instanceof Monster && entity.isDead()) {
				dead.addElement(entity);
			}
		}
		for (int i = 0; i < dead.size(); i++) {
			((Creature2) dead.elementAt(i)).die();
		}
	}

	private void gameOver() {
		this.storage.delete("game");
		this.storage.deleteAll("level");
		this.mainMenu.select(0);
		setScreen(new GameOverDialog(this, Messages.get("TITLE_GAMEOVER")));
	}

	/**
	 * Starts a game with a player of the class: depth 1 is made and he is put where it starts.
	 */
	public void newGame(CreatureTemplate playerClass) {
		this.storage.delete("game");
		this.storage.deleteAll("level");
		this.eventQueue.clear();
		this.recallDepth = 0;
		this.levelChanged = false;
		this.level = null;
		this.player = new Player(playerClass);
		Level first = newLevel(1);
		Position start = buildLevel(first);
		this.level = first;
		this.level.placeCreatureAt(this.player, start);
		this.player.setMaxDepth(1);
		this.gameScreen = new GameScreen(this);
		this.player.lookForNewEncounter(this.level);
		setScreen(this.gameScreen);
	}

	private static Level newLevel(int depth) {
		final int[] themes = { 1, 2, 4, 8 };
		Level next = new Level();
		// empties the creature and item grids
		next.reset();
		next.setDepth(depth);
		next.setTheme(themes[(depth - 1) % themes.length]);
		return next;
	}

	/**
	 * Builds the level out of map pieces with a way down, and below depth 1 a way up where it
	 * starts.
	 * @return where the player starts
	 */
	private Position buildLevel(Level next) {
		if (this.mapBuilder == null) {
			this.mapBuilder = new MapBuilder(Dice.instance);
			try {
				this.mapBuilder.load(new DataInputStream(new ByteArrayInputStream(readResource("/data/pieces.bin"))));
			} catch (IOException e) {
				throw new RuntimeException("Unable to load map pieces: " + e);
			}
		}
		Position start = this.mapBuilder.build(next);
		if (next.getDepth() > 1) {
			next.setTile(start.x, start.y, (byte) 6);
		}
		Position down = next.findRandomOpenTile();
		next.setTile(down.x, down.y, (byte) 5);
		return start;
	}

	static byte[] readResource(String name) throws IOException {
		InputStream in = Game.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("No resource " + name);
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			data.write(buffer, 0, n);
		}
		in.close();
		return data.toByteArray();
	}

	/**
	 * Takes the player to the depth: the level he leaves is kept, the one he comes to is read
	 * back or made. After a fall he lands on an open cell, else on the stairs that lead back.
	 */
	public void changeLevel(int depth, boolean fell) {
		boolean down = depth > this.level.getDepth();
		long now = getTime();
		this.level.removeCreature(this.player);
		try {
			this.storage.write("level" + this.level.getDepth(), save(this.level));
		} catch (Exception e) {
			showError("Unable to save level", e);
		}
		Level next = loadLevel("level" + depth);
		Position pos;
		if (next == null) {
			next = newLevel(depth);
			pos = buildLevel(next);
		} else {
			pos = down ? next.findUpStairs() : next.findDownStairs();
		}
		if (fell) {
			pos = next.findRandomOpenTile();
		}
		next.setTurn(now);
		this.level = next;
		this.level.placeCreatureAt(this.player, pos);
		if (depth > this.player.getMaxDepth()) {
			this.player.setMaxDepth(depth);
		}
	}

	private static SaveReader save(Level level) throws IOException {
		SaveReader out = new SaveReader();
		level.save(out);
		return out;
	}

	/**
	 * @return the level kept in the store, or null
	 */
	private Level loadLevel(String name) {
		try {
			SaveReader in = this.storage.read(name);
			if (in != null) {
				Level loaded = new Level();
				loaded.load(in);
				return loaded;
			}
		} catch (Exception e) {
			showError("Unable to load " + name, e);
		}
		return null;
	}

	/**
	 * Keeps the game in progress, to be resumed at the next start.
	 */
	public void saveGame() {
		if (isInGame()) {
			try {
				this.storage.write("game", save(this.level));
			} catch (Exception e) {
				showError("Unable to save game", e);
			}
		}
	}

	private void resumeSavedGame() {
		try {
			SaveReader in = this.storage.read("game");
			if (in == null) {
				return;
			}
			// the level is current while it loads, so its creatures are scheduled at its turn
			this.level = new Level();
			this.level.load(in);
			for (Enumeration e = this.level.getEntities(); e.hasMoreElements(); ) {
				Object entity = e.nextElement();
				if (entity instanceof Player) {
					this.player = (Player) entity;
				}
			}
			this.gameScreen = new GameScreen(this);
			this.player.lookForNewEncounter(this.level);
		} catch (Exception e) {
			Log.error("Unable to resume game " + e);
			this.level = null;
			this.player = null;
		}
	}

	public void quit() {
		saveGame();
		this.platform.exit();
	}

	public void setLevelChanged(boolean changed) {
		this.levelChanged = changed;
	}

	public void setRecallDepth(int depth) {
		this.recallDepth = depth;
	}

	public void showLevelUp() {
		setScreen(new StatSelectMenu(this));
	}

	/**
	 * Shows the character sheet of the entity; asked for while the player's sheet is shown, as
	 * the sheet does when it is dismissed, it closes.
	 */
	public void showCharacter(Entity entity, Object unknown) {
		if (entity == this.player && this.current == this.characterSheet) {
			closeScreen();
		} else if (entity == this.player) {
			this.characterSheet = new DetailScreen(this, this.player);
			setScreen(this.characterSheet);
		} else {
			setScreen(new DetailScreen(this, (Creature2) entity));
		}
	}

	public void interactWith(Creature2 creature) {
		showCharacter(creature, null);
	}

	/**
	 * Lists what the player carries, the equipped marked; choosing one shows what can be done
	 * with it.
	 */
	public void showInventory(Object unknown) {
		final Vector items = new Vector();
		Dialog inventory = new Dialog(Messages.get("TITLE_INVENTORY"), 0, '>', this, false, 0) {
			protected int onSelect() {
				if (getSelectedIndex() < items.size()) {
					Item item = (Item) items.elementAt(getSelectedIndex());
					this.game.setScreen(new ItemActionScreen(this.game, item, this.game.getPlayer(), null, null));
				}
				return 0;
			}
		};
		for (Enumeration e = this.player.getInventory().getItems(); e.hasMoreElements(); ) {
			Item item = (Item) e.nextElement();
			items.addElement(item);
			inventory.addLine((this.player.isEquipped(item) ? "*" : "") + BaseScreen.describeItem(item));
		}
		if (items.isEmpty()) {
			inventory.addLine(Messages.get("INVENTORY_EMPTY"));
		}
		setScreen(inventory);
	}

	/**
	 * Lets the player choose the carried item the item's effect goes to.
	 */
	public void applyItemEffect(final Item item) {
		final Vector items = new Vector();
		Dialog choice = new Dialog(Messages.get("TITLE_CHOOSEITEM"), 0, '>', this, false, 0) {
			protected int onSelect() {
				Item target = (Item) items.elementAt(getSelectedIndex());
				Player player = this.game.getPlayer();
				// an equipped item's stats are taken off the wearer while the effect changes them
				boolean worn = player.isEquipped(target);
				if (worn) {
					player.subtractStatsOf(target);
				}
				int cost = player.useItemOn(this.game, item, target);
				if (worn) {
					player.addStatsOf(target);
				}
				this.game.closeScreen();
				return cost;
			}
		};
		for (Enumeration e = this.player.getInventory().getItems(); e.hasMoreElements(); ) {
			Item carried = (Item) e.nextElement();
			if (carried != item) {
				items.addElement(carried);
				choice.addLine(BaseScreen.describeItem(carried));
			}
		}
		setScreen(choice);
	}

	/**
	 * Lets the player choose, with a cursor from the position, the target the item is used on.
	 */
	public void applyItemAt(Item item, Position from) {
		this.gameScreen.startTargeting(item, null, from.x, from.y);
		setScreen(this.gameScreen);
	}

	/**
	 * Lists the spells the player can cast; a targetable one is cast at what he picks, any other
	 * at himself.
	 */
	public void showAbilities() {
		final Vector spells = new Vector();
		Dialog abilities = new Dialog(Messages.get("TITLE_ABILITIES"), 0, '>', this, false, 0) {
			protected int onSelect() {
				if (getSelectedIndex() >= spells.size()) {
					return 0;
				}
				Effect spell = (Effect) spells.elementAt(getSelectedIndex());
				Player player = this.game.getPlayer();
				if (spell.isTargetable()) {
					this.game.getGameScreen().startTargeting(null, spell, player.getGridX(), player.getGridY());
					this.game.resume();
					return 0;
				}
				this.game.resume();
				return player.castSpellAt(this.game.getLevel(), player, spell, player.getLevel());
			}
		};
		Effect[] known = this.player.getSpells(ActionCost.CAST);
		for (int i = 0; known != null && i < known.length; i++) {
			if (known[i] != Effect.NONE) {
				spells.addElement(known[i]);
				abilities.addLine(known[i].getName() + ": " + known[i].getHint());
			}
		}
		if (spells.isEmpty()) {
			abilities.addLine(Messages.get("ABILITIES_NONE"));
		}
		setScreen(abilities);
	}

	/**
	 * The debug means: whether the level is valid, and the whole map. Using them marks the player
	 * as having cheated.
	 */
	public void showDebugTools() {
		final String check = Messages.get("DEBUG_CHECKLEVEL");
		final String map = Messages.get("DEBUG_SHOWMAP");
		Dialog tools = new Dialog(Messages.get("MENU_DEBUGTOOLS"), 0, '>', this, false, 0) {
			protected int onSelect() {
				if (!this.game.isInGame()) {
					return 0;
				}
				this.game.getPlayer().markCheated();
				Level level = this.game.getLevel();
				Dialog result = new Dialog((String) getSelectedOption(), 0, ' ', this.game, false, 0);
				if (getSelectedOption().equals(check)) {
					result.addLine(Messages.format("DEBUG_LEVELVALID", "" + level.isValid()));
				} else {
					String[] rows = StringUtil.split(level.toString(), '\n');
					for (int i = 0; i < rows.length - 1; i++) {
						result.addLine(rows[i]);
					}
				}
				this.game.setScreen(result);
				return 0;
			}
		};
		tools.addLine(check);
		tools.addLine(map);
		setScreen(tools);
	}

	public void loadLanguage(String code) throws IOException {
		Messages.load(code);
		Effect.refreshLanguage();
		ClassData.load();
		if (this.mainMenu != null) {
			this.mainMenu.setup();
		}
		if (this.current != null) {
			this.current.setup();
		}
	}

	public String describeKeys(Action action) {
		return getPrimaryKeyName(action) + ", " + getSecondaryKeyName(action);
	}

	public String getPrimaryKeyName(Action action) {
		return keyName(action.getPrimary());
	}

	public String getSecondaryKeyName(Action action) {
		return keyName(action.getSecondary());
	}

	private String keyName(int key) {
		if (key == 0) {
			return "-";
		}
		if (key == 8 || key == 27 || key == 32) {
			return "#" + key;
		}
		try {
			return this.platform.getCanvas().getKeyName(key);
		} catch (IllegalArgumentException e) {
			return "#" + key;
		}
	}

	/**
	 * Shows the message over the current screen.
	 */
	public void showError(String message, Exception e) {
		Log.error(message + (e == null ? "" : " " + e));
		if (this.current != null) {
			TextPanel popup = this.current.createPopup();
			popup.addText(message, 4, false);
			this.current.queuePopup(popup);
			if (!this.current.isPopupActive()) {
				this.current.nextPopup();
			}
		}
	}
}
