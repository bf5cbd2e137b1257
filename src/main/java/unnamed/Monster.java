package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A creature the game moves. Movement classes: 1 crawls at half speed, 2 walks, 4 hunts the
 * player wherever he is (what the player attacked, what was summoned against him), 8 is his ally
 * and follows him. A monster without flag 8 is blind and notices only what is next to it.
 */
public class Monster extends Creature2 {

	/** How far a monster sees. */
	private static final int SIGHT = 8;

	public Monster(SaveReader in) throws IOException {
		super(in);
	}

	public Monster(CreatureTemplate template) {
		super(template);
	}

	private Monster(Monster other) {
		super(other);
	}

	public Entity copy() {
		return new Monster(this);
	}

	/**
	 * Monsters keep no messages.
	 */
	public void setName(String message) {
	}

	/**
	 * The monster's turn.
	 * @return its cost in time
	 */
	public int act(Level level, Player player) {
		int wait = getMoveCost();
		if (isAsleep() || isParalyzed()) {
			return wait;
		}
		if (player == null || !level.containsEntity(player) || player.isDead()) {
			return wander(level);
		}
		int distance = Position.entityDistance(this, player);
		if (isAllied()) {
			return follow(level, player, distance);
		}
		boolean sees = distance <= 1 || (!isBlind() && distance <= SIGHT && level.hasLineOfSight(this, player));
		if (!sees && !isHunting()) {
			return wander(level);
		}
		if (distance <= 1) {
			return attackCreature(player, level);
		}
		Effect spell = pickOffensiveSpell();
		if (sees && spell != null && RandomUtil.nextBoolean(3)) {
			return Math.max(wait, castSpellAt(level, player, spell, getLevel()));
		}
		return stepToward(level, player.getGridX(), player.getGridY());
	}

	private Effect pickOffensiveSpell() {
		Effect[] spells = getSpells(ActionCost.CAST);
		Vector offensive = new Vector();
		for (int i = 0; spells != null && i < spells.length; i++) {
			if (spells[i].isOffensive()) {
				offensive.addElement(spells[i]);
			}
		}
		if (offensive.isEmpty()) {
			return null;
		}
		return (Effect) offensive.elementAt(RandomUtil.nextInRange(0, offensive.size() - 1));
	}

	/**
	 * An ally fights the monsters next to it and keeps near the player.
	 */
	private int follow(Level level, Player player, int distance) {
		for (int x = getGridX() - 1; x <= getGridX() + 1; x++) {
			for (int y = getGridY() - 1; y <= getGridY() + 1; y++) {
				Creature2 other = Level.inBounds(x, y) ? level.getCreatureAt(x, y) : null;
				if (other != null && other != this && other != player && !other.isAllied()) {
					return attackCreature(other, level);
				}
			}
		}
		if (distance > 2) {
			return stepToward(level, player.getGridX(), player.getGridY());
		}
		return getMoveCost();
	}

	private int wander(Level level) {
		if (RandomUtil.nextBoolean(2)) {
			return stepToward(level, getGridX() + RandomUtil.nextInRange(-1, 1), getGridY() + RandomUtil.nextInRange(-1, 1));
		}
		return getMoveCost();
	}

	/**
	 * Steps toward the cell straight, else along one of the axes; a crawler's step takes twice the
	 * time. A monster that cannot step waits.
	 */
	private int stepToward(Level level, int x, int y) {
		Direction dir = Direction.toward(this, x, y);
		int[][] steps = { { dir.dx, dir.dy }, { dir.dx, 0 }, { 0, dir.dy } };
		for (int i = 0; i < steps.length; i++) {
			int toX = getGridX() + steps[i][0];
			int toY = getGridY() + steps[i][1];
			if ((steps[i][0] != 0 || steps[i][1] != 0) && Level.inBounds(toX, toY)) {
				int cost = moveTo(level, toX, toY);
				if (cost > 0) {
					return isCrawler() ? cost * 2 : cost;
				}
			}
		}
		return getMoveCost();
	}
}
