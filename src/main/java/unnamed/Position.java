/*
 * Mutable grid coordinate with Chebyshev distance helpers: distance is the larger of the two axis
 * differences, so diagonal steps count as 1. E.g. (2,3) to (4,4) is max(2,1) = 2.
 */
package unnamed;

/**
 * A two-dimensional grid coordinate. No bounds checking is performed on either the
 * X or the Y coordinate.
 */
public final class Position {

	public int x, y;
	
	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public final int distanceTo(Position other) {
		return Math.max(Math.abs(this.x - other.x), Math.abs(this.y - other.y));
	}
	
	public final int distanceTo(int x, int y) {
		return Math.max(Math.abs(this.x - x), Math.abs(this.y - y));
	}
	
	public static final boolean isAdjacent(int p, int q, int r, int s) {
		// Adjacent means distance exactly 1, so a cell is not adjacent to itself (distance 0).
		if (chebyshevDistance(p, q, r, s) == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public static final boolean isAdjacentEntities(Entity p, Entity q) {
		if (entityDistance(p, q) == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public static final int chebyshevDistance(int p, int q, int r, int s) {
		return Math.max(Math.abs(p - r), Math.abs(q - s));
	}
	
	/**
	 * Uses the entities' grid coordinates with the same Chebyshev rule as the other distance
	 * methods.
	 */
	public static final int entityDistance(Entity p, Entity q) {
		return Math.max(Math.abs(p.getGridX() - q.getGridX()), Math.abs(p.getGridY() - q.getGridY()));
	}
	
	public final String toString() {
		return "[" + this.x + ":" + this.y + "]";
	}
}
