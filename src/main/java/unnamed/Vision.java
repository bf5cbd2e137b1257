package unnamed;

/**
 * Field of view: cells within the radius and in line of sight are in view (bit 1), and every cell
 * once in view stays mapped (bit 2).
 */
public final class Vision {

	private Vision() {
	}

	public static void updateVision(Level level, int x, int y, int radius) {
		for (int cx = 0; cx < 43; cx++) {
			for (int cy = 0; cy < 21; cy++) {
				int dx = cx - x;
				int dy = cy - y;
				boolean inView = dx * dx + dy * dy <= radius * radius + radius
						&& level.hasLineOfSightCells(x, y, cx, cy);
				if (inView || level.isSeen(cx, cy)) {
					// mapped, and no longer in view
					level.setVisible(cx, cy, true);
				}
				if (inView) {
					level.markSeen(cx, cy);
				}
			}
		}
	}
}
