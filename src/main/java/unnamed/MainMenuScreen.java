/*
 * Main menu dialog whose options are localized label strings, with the chosen option found by
 * comparing the selected string to each label. setup refreshes the static labels and builds the
 * menu only when this screen is current, while onResize always rebuilds it. The menu holds the
 * in-game entries (inventory, abilities, character, history, minimap) only while a game runs. It
 * adds the high-score entry only when stored scores exist and the debug entry only when the host
 * allows it. On resize it may queue two help popups and show the first.
 */
package unnamed;

public final class MainMenuScreen extends Dialog {

	/**
	 * Static and filled in setup; onSelect matches by equals, so a label whose text equals an
	 * earlier-tested label resolves to that earlier branch.
	 */
	private static String inventoryLabel;
	private static String abilitiesLabel;
	private static String characterLabel;
	private static String historyLabel;
	private static String newGameLabel;
	private static String settingsLabel;
	private static String debugToolsLabel;
	private static String exitLabel;
	private static String highScoresLabel;
	private static String aboutLabel;
	private static String donateLabel;
	private static String toggleMinimapLabel;
	
	private HighScoreTable highScores;
	
	private boolean welcomeShown = false;
	
	public MainMenuScreen(Game game, boolean welcomeShown) {
		// The popup is only queued here; it becomes visible once nextPopup or advancePopup runs.
		super("", 0, (char)0, game, false, 2);
		if (!welcomeShown) {
			TextPanel popup = createPopup();
			popup.addText(Messages.format("POPUP_WELCOMEVERSION", this.host.getVersion()), 4, false);
			popup.addText(Messages.get("POPUP_VERSIONNOTOK"), 4, false);
			queuePopup(popup);
		}
		setup();
	}
	
	public final void setup() {
		super.setup();
		
		setTitle(Messages.get("TITLE_MAINMENU"));
		inventoryLabel = Messages.get("MENU_INVENTORY");
		abilitiesLabel = Messages.get("MENU_ABILITIES");
		characterLabel = Messages.get("MENU_CHARACTER");
		historyLabel = Messages.get("MENU_HISTORY");
		newGameLabel = Messages.get("MENU_NEWGAME");
		debugToolsLabel = Messages.get("MENU_DEBUGTOOLS");
		exitLabel = Messages.get("MENU_EXIT");
		highScoresLabel = Messages.get("MENU_SHOWHIGHSCORES");
		aboutLabel = Messages.get("MENU_ABOUTANDCREDITS");
		donateLabel = Messages.get("MENU_DONATE");
		settingsLabel = Messages.get("MENU_SETTINGS");
		toggleMinimapLabel = Messages.get("MENU_TOGGLEMINIMAP");
		// During construction this depends on whether the game already treats this screen as
		// current; otherwise onResize builds the menu.
		if (isCurrent()) {
			buildMenu();
		}
	}
	
	public final void onResize() {
		final Settings settings = this.game.getSettings();
		// The help popups are shown only once.
		if (settings.isEnabled("SHOWHELP") && !this.welcomeShown) {
			TextPanel popup = createPopup();
			popup.addText(Messages.format("POPUP_WELCOMEVERSION", this.host.getVersion()), 4, false);
			popup.addText(Messages.get("POPUP_WELCOMEDONATE"), 4, false);
			queuePopup(popup);
			
			popup = createPopup();
			popup.addText(Messages.format("POPUP_WELCOMEHELPNAVIGATE", this.game.getPrimaryKeyName(Action.UP), this.game.getPrimaryKeyName(Action.DOWN)),
					4, false);
			popup.addText(Messages.format("POPUP_WELCOMEHELPSELECT", this.game.getPrimaryKeyName(Action.SELECT)), 4, false);
			popup.addText(Messages.get("POPUP_WELCOMEHELPREDEFINE"), 4, false);
			if (this.canvas.hasPointerEvents()) {
				popup.addText(Messages.get("POPUP_WELCOMEHELPTOUCH"), 4, false);
			}
			queuePopup(popup);
			// Shows the first of the two queued panels at once; the second waits for advancePopup.
			nextPopup();
			this.welcomeShown = true;
		}
		// The base onResize relayouts the panels, including the popup just shown, before the menu
		// is rebuilt.
		super.onResize();
		buildMenu();
	}
	
	private final void buildMenu() {
		clearLines();

		if (this.game.isInGame()) {
			addLine(inventoryLabel);
			addLine(abilitiesLabel);
			addLine(characterLabel);
			addLine(historyLabel);
			addLine(toggleMinimapLabel);
		}
		addLine(newGameLabel);
		// The table is recreated from storage on every build, so scores saved since the last build
		// are picked up.
		this.highScores = new HighScoreTable(10, this.game.getStorage());
		if (this.highScores.size() > 0) {
			addLine(highScoresLabel);
		}
		addLine(settingsLabel);
		addLine(donateLabel);
		addLine(aboutLabel);
		addLine(exitLabel);
		
		if (this.host.isDebugEnabled()) {
			addLine(debugToolsLabel);
		}
	}
	
	protected final int onSelect() {
		Player player = this.game.getPlayer();
		String selected;
		if ((selected = (String) getSelectedOption()).equals(inventoryLabel)) {
			this.game.showInventory(null);
		} else if (selected.equals(abilitiesLabel)) {
			this.game.showAbilities();
		} else if (selected.equals(newGameLabel)) {
			this.game.setScreen(new NewGameScreen(this.game));
		} else if (selected.equals(characterLabel)) {
			this.game.showCharacter(player, null);
		} else if (selected.equals(highScoresLabel)) {
			Dialog d = new Dialog(Messages.get("TITLE_HIGHSCORE"), 0, ' ',
				this.game, false, 2);
			GameOverDialog.listHighScores(this.highScores, d);
			this.game.setScreen(d);
		} else if (selected.equals(historyLabel)) {
			Dialog d;
			(d = new Dialog(Messages.get("TITLE_HISTORY"), 0, ' ',
				this.game, false, 2)).addLines(player.getRecentMessages());
			this.game.setScreen(d);
		} else if (selected.equals(exitLabel)) {
			this.game.quit();
		} else if (selected.equals(aboutLabel)) {
			Dialog d;
			(d = new Dialog(Messages.get("TITLE_ABOUT"), 0, ' ',
				this.game, false, 0)).addLine(Messages.format("TEXT_ABOUT", this.host.getVersion()));
			d.addLine(Messages.get("TEXT_THANKS"));
			this.game.setScreen(d);
		} else if (selected.equals(donateLabel)) {
			// If the host cannot open the link, an error with a fallback address is shown instead.
			if (!this.host.openUrl("http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID")) {
				this.game.showError("Unable to open PayPal donation link. Please make a manual donation at http://wiki.example/index.php?title=Dweller#Donate", null);
			}
		} else if (selected.equals(settingsLabel)) {
			this.game.setScreen(new SettingsScreen(this.game));
		} else if (selected.equals(debugToolsLabel)) {
			this.game.showDebugTools();
		} else if (selected.equals(toggleMinimapLabel)) {
			this.game.getMinimap().toggle();
			this.game.closeScreen();
		} else {
			// A selection matching no label closes the menu only while in game.
			if (this.game.isInGame()) {
				this.game.closeScreen();
			}
		}
		return 0;
	}
	
	public final int handleAction(Action action) {
		// Back, menu and escape close the menu only in game; before a game starts they fall
		// through to Dialog.
		if ((action != Action.BACK && action != Action.MENU && action != Action.ESCAPE) || !this.game.isInGame()) {
			return super.handleAction(action);
		}
		this.game.closeScreen();
		return 0;
	}
}
