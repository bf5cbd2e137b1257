package unnamed;

/**
 * What can be done with a carried item: use or equip it, take it off, fire it, drop one or all,
 * or see its details.
 */
public class ItemActionScreen extends Dialog {

	private Item item;
	private Creature2 owner;

	public ItemActionScreen(Game game, Item item, Creature2 owner, Object unknown1, Object unknown2) {
		super(BaseScreen.describeItem(item), 0, '>', game, false, 0);
		this.item = item;
		this.owner = owner;
	}

	/**
	 * The lines are made anew each time, as the item may have been equipped meanwhile.
	 */
	public void onOpen() {
		clearLines();
		if (this.owner.isEquipped(this.item)) {
			addLine(Messages.get("ITEMACTION_REMOVE"));
			if (this.owner.getEquippedItem(9) == this.item && this.owner.getEquippedItem(8) != null) {
				addLine(Messages.get("ITEMACTION_FIRE"));
			}
		} else {
			addLine(Messages.get("ITEMACTION_USE"));
		}
		addLine(Messages.get("ITEMACTION_DROP"));
		if (this.item.getEnergy() > 1) {
			addLine(Messages.get("ITEMACTION_DROPALL"));
		}
		addLine(Messages.get("ITEMACTION_DETAILS"));
		super.onOpen();
	}

	protected int onSelect() {
		String chosen = (String) getSelectedOption();
		Level level = this.game.getLevel();
		int cost = 0;
		if (chosen.equals(Messages.get("ITEMACTION_DETAILS"))) {
			this.game.setScreen(new DetailScreen(this.game, this.item, this));
			return 0;
		} else if (chosen.equals(Messages.get("ITEMACTION_FIRE"))) {
			this.game.applyItemAt(this.item, new Position(this.owner.getGridX(), this.owner.getGridY()));
			return 0;
		} else if (chosen.equals(Messages.get("ITEMACTION_USE"))) {
			cost = ((Player) this.owner).useItem(this.game, this.item);
		} else if (chosen.equals(Messages.get("ITEMACTION_REMOVE"))) {
			cost = this.owner.unequipItem(this.item);
		} else if (chosen.equals(Messages.get("ITEMACTION_DROP"))) {
			cost = this.owner.dropItem(level, this.item, 1);
		} else if (chosen.equals(Messages.get("ITEMACTION_DROPALL"))) {
			cost = this.owner.dropStack(level, this.item);
		}
		// using an item may have put up its target's choice
		if (this.game.getCurrentScreen() == this) {
			this.game.closeScreen();
		}
		return cost;
	}
}
