package unnamed;

/**
 * Marks the target of a spell the player cast with the spell's name for a moment: green for a
 * helpful spell, red for an offensive one.
 */
public class SpellCastEvent extends Popup {

	public SpellCastEvent(Effect spell, Entity target, Player caster) {
		super(spell.getName(), target, spell.isHelpful() ? 0x00FF00 : (spell.isOffensive() ? 0xFF4040 : 0x8080FF));
	}
}
