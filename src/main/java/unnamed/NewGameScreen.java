/*
 * Lists each class template that ClassData.getTemplate(0, i) gives, one line apiece, and starts a
 * new game with the chosen one.
 */
package unnamed;

import java.util.Vector;

/**
 * The choice of the player's class for a new game.
 */
public class NewGameScreen extends Dialog {

	private Vector classes = new Vector();

	public NewGameScreen(Game game) {
		super(Messages.get("TITLE_NEWGAME"), 0, '>', game, false, 0);
		CreatureTemplate template;
		// Stops at the first null template; the vector keeps the line order, so the selected index
		// finds the matching template.
		for (int i = 0; (template = ClassData.getTemplate(0, i)) != null; i++) {
			this.classes.addElement(template);
			addLine(StringUtil.substitute(template.lines[0], "@", "", "") + ": " + template.displayName);
		}
	}

	protected int onSelect() {
		this.game.newGame((CreatureTemplate) this.classes.elementAt(getSelectedIndex()));
		return 0;
	}
}
