/*
 * Builds a read-only text dialog describing one creature, the player or one item as a list of
 * lines, and routes the closing keys back to a suitable screen. The player constructor chains to
 * the creature one, so the creature lines come first and the player's extra lines follow. The item
 * constructor derives each stat bonus as value minus max, composes a one-line profile from
 * quality, effects and flags, then lists stats, weight, charges, attack speed and value. The
 * entity shown supplies the header text through describe.
 */
package unnamed;

import java.util.Enumeration;

/**
 * A screen for showing detailed information about an {@link Item} or a {@link Creature},
 * such as description, stats and value.
 */
public final class DetailScreen extends Dialog {

	/**
	 * The entity being shown; it sets the header and decides where closing the dialog returns to.
	 */
	private Entity item;
	/**
	 * Set only by the item constructor; null for creature and player views.
	 */
	private BaseScreen parentScreen;
	
	public DetailScreen(Game game, Creature2 creature) {
		super(" {m:" + creature.getSize() + "} " + creature.getName(), 0, ' ',
				game, false, 0);
		
		this.item = creature;
		
		String profile = creature.getTitle();
		if (profile != null) {
			if (creature.isConfused()) {
				profile += ". " + Messages.get("DESC_FLYING");
			}
			addLine(profile);
			addLine("");
		}
		addLine(Messages.get("ATTACK") + ": " + creature.getAttack().getValue());
		addLine(Messages.get("DEFENSE") + ": " + creature.getDefense().getValue());
		addLine(Messages.get("MAGIC") + ": " + creature.getMagic().getValue());
		addLine(Messages.get("SPEED") + ": " + creature.getSpeed().getValue());
		addLine(Messages.get("HITPOINTS") + ": " + creature.getHitPoints().getValue() + "/" + creature.getHitPoints().getMax());
		
		if (creature.isPoisoned()) {
			addLine("");
			addLine(Messages.get("STATUS_POISONED"));
		}
	}
	
	/**
	 * Delegating to the creature constructor means its title and stat lines precede the
	 * player-only lines below.
	 */
	public DetailScreen(Game game, Player player) {
		this(game, (Creature2) player);
		
		addLine("");
		// Resistance times 20, capped at 80; e.g. 3 gives 60% and any value of 4 or more gives
		// 80%.
		addLine(Messages.get("MAGICRESISTANCE") + ": " + Math.min(player.getMagicResistance() * 20, 80) + "%");
		addLine("");
		addLine(Messages.get("CARRYING") + ": " + player.getInventory().getTotalWeight() + "/" + player.getCarryCapacity());
		
		int level = player.getLevel();
		// E.g. level 3 with surplus 40 and need 100 shows "3 (40/100xp)".
		addLine(Messages.get("LEVEL") + ": " + level + " (" + player.experienceSurplus(level)
				+ "/" + player.experienceNeeded(level) + "xp)");
		addLine(Messages.get("SCORE") + ": " + player.getScore());
		addLine(Messages.get("GOLD") + ": " + player.getGold());
		
		addLine("");
		addLine(Messages.get("DEPTH") + ": " + game.getLevel().getDepth());
		
		if (player.hasCheated()) {
			addLine("");
			addLine(Messages.get("CHEATER"));
		}
		
		addLine("");
		addLine(Messages.get("TITLE_KILLTRACKER"));
		
		EncounterLog list = player.getEncounters();
		// Only keys with a positive count are listed, in the order the log's key enumeration
		// yields them.
		for (Enumeration e = list.keys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			int count = 0;
			if ((count = list.countOf(key)) > 0) {
				addLine(count + " x " + key);
			}
		}
	}
	
	public DetailScreen(Game game, Item item, BaseScreen parentScreen) {
		super(" {i:" + item.getSize() + "} " + item.getSingularName(false), 0, ' ',
				game, false, 0);
		
		this.item = item;
		
		this.parentScreen = parentScreen;
		
		Stat attack = item.getAttack();
		Stat defense = item.getDefense();
		Stat magic = item.getMagic();
		Stat speed = item.getSpeed();
		byte attackValue = attack.getValue();
		// A bonus is current value minus max; e.g. value 7 and max 5 give +2, shown "7 (+2)". Zero
		// or negative bonuses get no plus sign, such as "(0)" or "(-1)".
		int attackBonus = attackValue - attack.getMax();
		byte defenseValue = defense.getValue();
		int defenseBonus = defenseValue - defense.getMax();
		byte magicValue = magic.getValue();
		int magicBonus = magicValue - magic.getMax();
		byte speedValue = speed.getValue();
		int speedBonus = speedValue - speed.getMax();
		String profile = item.getTitle() + " ";
		
		// Gold skips the whole profile description and, further down, the weight line.
		if (!item.isGold()) {
			if (ItemRules.hasQuality(item)) {
				// Uniqueness wins over rating; otherwise the sign of the rating picks high, normal
				// or low quality.
				if (item.isUnique()) {
					profile += Messages.format("DESC_ARTIFACT", item.getGenderedName(false)) + ". ";
				} else if (item.getRating() > 0) {
					profile += Messages.format("DESC_HIGHQUALITY", item.getGenderedName(true)) + ". ";
				} else if (item.getRating() == 0) {
					profile += Messages.format("DESC_NORMALQUALITY", item.getGenderedName(true)) + ". ";
				} else if (item.getRating() < 0) {
					profile += Messages.format("DESC_LOWQUALITY", item.getGenderedName(true)) + ". ";
				}
			}
			Log.write("HAS EFFECT " + item.hasSpell(item.getUseAction()));
			if (item.hasSpell(item.getUseAction())) {
				Effect[] effects = item.getSpells(item.getUseAction());
				for (int i = 0; i < effects.length; i++) {
					// Each effect is tested as helpful first, then offensive, with everything else
					// described as neutral.
					if (effects[i].isHelpful()) {
						profile += Messages.format("DESC_ITEMEFFECT_FRIENDLY", effects[i].getName()) + ". ";
					} else if (effects[i].isOffensive()) {
						profile += Messages.format("DESC_ITEMEFFECT_OFFENSIVE", effects[i].getName()) + ". ";
					} else {
						profile += Messages.format("DESC_ITEMEFFECT_NEUTRAL", effects[i].getName()) + ". ";
					}
				}
			}
			if (item.isLightSource()) {
				profile += Messages.get("DESC_LIGHTSOURCE") + ". ";
			}
			if (item.isTwoHanded()) {
				profile += Messages.get("DESC_TWOHANDED") + ". ";
			}
			// Only positive bonuses add a boost phrase; penalties show up only in the stat lines.
			if (attackBonus > 0) {
				profile += Messages.get("DESC_ATTACKBOOST") + ". ";
			}
			if (defenseBonus > 0) {
				profile += Messages.get("DESC_DEFENSEBOOST") + ". ";
			}
			if (magicBonus > 0) {
				profile += Messages.get("DESC_MAGICBOOST") + ". ";
			}
			if (speedBonus > 0) {
				profile += Messages.get("DESC_SPEEDBOOST") + ". ";
			}
			if (item.isMagicResistant()) {
				profile += Messages.get("DESC_MAGICRESISTANCE") + ". ";
			}
		}
		
		if (profile.length() > 0) {
			addLine(profile);
		}

		addLine("");
		addLine(Messages.get("ATTACK") + ": " + attackValue + " ("
				+ (attackBonus > 0 ? "+" : "") + attackBonus + ")");
		addLine(Messages.get("DEFENSE") + ": " + defenseValue + " ("
				+ (defenseBonus > 0 ? "+" : "") + defenseBonus + ")");
		addLine(Messages.get("MAGIC") + ": " + magicValue + " ("
				+ (magicBonus > 0 ? "+" : "") + magicBonus + ")");
		addLine(Messages.get("SPEED") + ": " + speedValue + " ("
				+ (speedBonus > 0 ? "+" : "") + speedBonus + ")");
		if (!item.isGold()) {
			addLine("");
			// The weight shown is getUnitWeight() times getEnergy(); e.g. 3 and 4 give 12.
			addLine(Messages.get("WEIGHT") + ": " + (item.getUnitWeight() * item.getEnergy()));
		}
		if (item.hasCharges()) {
			addLine("");
			addLine(Messages.get("CHARGES") + ": " + item.getCharges());
		}
		
		// Show effective attack speed, compared to a base of 100%.
		if (item.getType() == 9) {
			// Percentage of the light attack's cost; e.g. cost 100 and speed bonus -20 give 80%. A
			// type 9 selects the light attack and a type 10 the heavy one.
			int attackSpeed = (ActionCost.LIGHT_ATTACK.getCost() + item.getSpeedBonus()) * 100 / ActionCost.LIGHT_ATTACK.getCost();
			addLine("");
			addLine(Messages.get("ATTACKSPEED") + ": " + attackSpeed + "%");
		}
		
		if (item.getType() == 10) {
			// Same formula for the heavy attack; integer division truncates, so a cost of 150 and
			// a bonus of 10 give 160 * 100 / 150 = 106.
			int attackSpeed = (ActionCost.HEAVY_ATTACK.getCost() + item.getSpeedBonus()) * 100 / ActionCost.HEAVY_ATTACK.getCost();
			addLine("");
			addLine(Messages.get("ATTACKSPEED") + ": " + attackSpeed + "%");
		}
		
		addLine("");
		addLine(Messages.get("VALUE") + ": " + item.getValue() + " " + Messages.get("GOLD").toLowerCase());
	}
	
	/**
	 * The five closing actions all route away and return 0; any other action is left to Dialog.
	 */
	public final int handleAction(Action action) {
		Creature2 player = this.game.getPlayer();
		if (action == Action.SELECT || action == Action.BACK || action == Action.CANCEL
				|| action == Action.MENU || action == Action.ESCAPE) {
			if (this.parentScreen != null) {
				this.game.setScreen(this.parentScreen);
			} else {
				// Without a parent, an item still in the player's inventory returns to its item
				// action screen, the player returns to the character view, and anything else
				// simply closes.
				if (player.getInventory().contains(this.item)) {
					this.game.setScreen(new ItemActionScreen(this.game,
							(Item) this.item, player, null, null));
				} else if (this.item == player) {
					this.game.showCharacter(player, null);
				} else {
					this.game.closeScreen();
				}
			}
		} else {
			return super.handleAction(action);
		}
		return 0;
	}
	
	protected final String getHeaderText() {
		return describe(this.item);
	}
}
