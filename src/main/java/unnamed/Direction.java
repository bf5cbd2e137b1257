package unnamed;

/**
 * A one-step grid direction.
 */
public final class Direction {

	public int dx;
	public int dy;

	public Direction(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * @return the step from the entity toward (x, y)
	 */
	public static Direction toward(Entity from, int x, int y) {
		return new Direction(sign(x - from.getGridX()), sign(y - from.getGridY()));
	}

	/** the movement actions, row by row from the upper left */
	private static final Action[] MOVES = { Action.UP_LEFT, Action.UP, Action.UP_RIGHT, Action.LEFT, null,
		Action.RIGHT, Action.DOWN_LEFT, Action.DOWN, Action.DOWN_RIGHT };

	/**
	 * @return the direction a movement action stands for, or null
	 */
	public static Direction of(Action action) {
		for (int i = 0; i < MOVES.length; i++) {
			if (MOVES[i] == action && action != null) {
				return new Direction(i % 3 - 1, i / 3 - 1);
			}
		}
		return null;
	}

	/**
	 * @return the movement action of this direction, or null for no step
	 */
	public Action toAction() {
		return MOVES[(this.dy + 1) * 3 + this.dx + 1];
	}

	private static int sign(int n) {
		return n > 0 ? 1 : (n < 0 ? -1 : 0);
	}

	public boolean isDiagonal() {
		return this.dx != 0 && this.dy != 0;
	}
}
