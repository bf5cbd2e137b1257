package unnamed;

/**
 * The settings: the language, the keys, the list of commands and the help popups.
 */
public class SettingsScreen extends Dialog {

	public SettingsScreen(Game game) {
		super(Messages.get("MENU_SETTINGS"), 0, '>', game, false, 0);
	}

	/**
	 * The lines are made anew each time, so they show the help setting as it is.
	 */
	public void onOpen() {
		clearLines();
		addLine(Messages.get("SETTINGS_LANGUAGE"));
		addLine(Messages.get("SETTINGS_DEFINEKEYS"));
		addLine(Messages.get("SETTINGS_COMMANDS"));
		addLine(Messages.get(this.game.getSettings().isEnabled("SHOWHELP") ? "SETTINGS_HELP_ON" : "SETTINGS_HELP_OFF"));
		super.onOpen();
	}

	protected int onSelect() {
		switch (getSelectedIndex()) {
		case 0:
			this.game.setScreen(new LanguageMenu(this.game));
			break;
		case 1:
			this.game.setScreen(new KeysDialog(this.game, false));
			break;
		case 2:
			this.game.setScreen(new KeysDialog(this.game, true));
			break;
		default:
			Settings settings = this.game.getSettings();
			settings.setValue("SHOWHELP", settings.isEnabled("SHOWHELP") ? "false" : "true");
			onOpen();
		}
		return 0;
	}
}
