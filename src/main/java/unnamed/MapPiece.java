package unnamed;

/**
 * One width x height piece of map, given as tile characters row by row (byte 0x80 stands for the
 * euro sign, other bytes for the Latin-1 character), possibly turned by quarter turns clockwise.
 * A side has an exit where its middle cell is not a wall '#'.
 */
public class MapPiece {

	private byte[] tiles;
	private short weight;
	private int width;
	private int height;
	private int rotation;

	public MapPiece(byte[] tiles, short weight, int width, int height) {
		this(tiles, weight, width, height, 0);
	}

	public MapPiece(byte[] tiles, short weight, int width, int height, int rotation) {
		this.tiles = tiles;
		this.weight = weight;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	/**
	 * @return the character at (x, y) of the turned piece
	 */
	public char tileAt(int x, int y) {
		for (int r = 0; r < this.rotation; r++) {
			// one quarter turn clockwise: (x, y) of the turned piece is (y, n - 1 - x) before it
			int turned = y;
			y = this.width - 1 - x;
			x = turned;
		}
		int b = this.tiles[y * this.width + x] & 0xFF;
		return (b == 0x80) ? '\u20ac' : (char) b;
	}

	private boolean looksSameTurned(int quarterTurns) {
		MapPiece turned = new MapPiece(this.tiles, this.weight, this.width, this.height,
				(this.rotation + quarterTurns) % 4);
		for (int x = 0; x < this.width; x++) {
			for (int y = 0; y < this.height; y++) {
				if (tileAt(x, y) != turned.tileAt(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isRotationInvariant() {
		return !isNotRotatable() && looksSameTurned(1);
	}

	/**
	 * Only square pieces can be turned by a quarter.
	 */
	public boolean isNotRotatable() {
		return this.width != this.height;
	}

	public boolean isHalfTurnSymmetric() {
		return looksSameTurned(2);
	}

	/**
	 * @return whether the piece is its own mirror image both left to right and top to bottom
	 */
	public boolean isTwoWaySymmetric() {
		for (int x = 0; x < this.width; x++) {
			for (int y = 0; y < this.height; y++) {
				char c = tileAt(x, y);
				if (c != tileAt(this.width - 1 - x, y) || c != tileAt(x, this.height - 1 - y)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return the exit bits: 1 toward x - 1, 2 toward x + 1, 4 toward y - 1, 8 toward y + 1
	 */
	public int getExits() {
		int exits = 0;
		if (tileAt(0, this.height / 2) != '#') {
			exits |= 1;
		}
		if (tileAt(this.width - 1, this.height / 2) != '#') {
			exits |= 2;
		}
		if (tileAt(this.width / 2, 0) != '#') {
			exits |= 4;
		}
		if (tileAt(this.width / 2, this.height - 1) != '#') {
			exits |= 8;
		}
		return exits;
	}

	public boolean hasExit(int exit) {
		return (getExits() & exit) != 0;
	}

	public int getRarity() {
		return this.weight;
	}

	public String toString() {
		StringBuffer out = new StringBuffer();
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				out.append(tileAt(x, y));
			}
			out.append('\n');
		}
		return out.toString();
	}
}
