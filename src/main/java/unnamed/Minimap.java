package unnamed;

import org.roguelikedevelopment.dweller.j2me.Graphics;

/**
 * The whole level in small, two pixels a cell, in the upper right corner, or in the lower right
 * while the player is under the upper one: what is mapped, the stairs and the player.
 */
public class Minimap {

	private boolean visible;

	public void toggle() {
		this.visible = !this.visible;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void draw(Graphics g, Level level, Player player, int right, int top) {
		int left = right - 43 * 2 - 2;
		g.setColor(0);
		g.fillRect(left, top, 43 * 2 + 2, 21 * 2 + 2);
		for (int x = 0; x < 43; x++) {
			for (int y = 0; y < 21; y++) {
				if (!level.hasFlag2(x, y) && !level.isSeen(x, y)) {
					continue;
				}
				byte tile = level.getTileType(x, y);
				if (x == player.getGridX() && y == player.getGridY()) {
					g.setColor(0xFF0000);
				} else if (tile == 5 || tile == 6) {
					g.setColor(0xFFFFFF);
				} else if (level.isWall(x, y)) {
					g.setColor(0x808080);
				} else {
					g.setColor(0x303030);
				}
				g.fillRect(left + 1 + x * 2, top + 1 + y * 2, 2, 2);
			}
		}
	}
}
