package unnamed;

/**
 * Random items, creatures and doors for a level. A template's spawn values: rarity is the first
 * depth it appears at, spawnWeight the themes it appears in (0 all) and spawnChance how often.
 */
public final class ItemFactory {

	private ItemFactory() {
	}

	/**
	 * A random item for the depth and theme; the bonus raises the chance that it is enchanted.
	 */
	public static Item createItem(int level, int theme, int bonus) {
		CreatureTemplate template = pick(8, 24, level, theme);
		Item item = new Item(template, false);
		if (item.isGold()) {
			item.setEnergy(item.getEnergy() * level);
		}
		if (item.isEnchantable()) {
			int roll = RandomUtil.nextInRange(1, 100);
			if (roll <= 10 + bonus) {
				adjustEnchantment(item, 1, 1 + bonus / 10, false);
			} else if (roll > 95) {
				adjustEnchantment(item, -2, -1, false);
			}
		}
		return item;
	}

	/**
	 * @return a monster's template for the level's depth raised by the bonus, or null when none
	 *         fits
	 */
	public static CreatureTemplate pickCreature(Level map, int bonus) {
		return pick(1, 1, map.getDepth() + bonus, map.getTheme());
	}

	/**
	 * Weighted choice among the templates of the types that fit the depth and the theme.
	 */
	private static CreatureTemplate pick(int minType, int maxType, int depth, int theme) {
		CreatureTemplate chosen = null;
		int total = 0;
		for (int i = 0; i < ClassData.getCount(); i++) {
			CreatureTemplate template = ClassData.getTemplate(i);
			int type = ClassData.getType(i);
			if (type >= minType && type <= maxType && template.rarity <= depth && template.spawnChance > 0
					&& (template.spawnWeight == 0 || (template.spawnWeight & theme) != 0)) {
				total += template.spawnChance;
				if (RandomUtil.nextInRange(1, total) <= template.spawnChance) {
					chosen = template;
				}
			}
		}
		return chosen;
	}

	/**
	 * Places count random items on open cells of the area; the bonus as for createItem.
	 */
	public static void spawnAround(int count, int bonus, Level map, int x1, int y1, int x2, int y2) {
		for (int i = 0; i < count; i++) {
			Position pos = map.findOpenTile(x1, y1, x2, y2);
			if (pos == null) {
				return;
			}
			map.placeItem(createItem(map.getDepth(), map.getTheme(), bonus), (byte) pos.x, (byte) pos.y);
		}
	}

	/**
	 * @return a door: mostly closed, some open, of iron or stuck. Locked doors, which only a
	 *         player of level 3 or more can pick, are put by the map pieces where they guard no
	 *         way through.
	 */
	public static byte doorTile() {
		int roll = RandomUtil.nextInRange(1, 20);
		if (roll <= 12) {
			return 3;
		} else if (roll <= 16) {
			return 4;
		} else if (roll <= 18) {
			return 21;
		}
		return 11;
	}

	/**
	 * Raises (or lowers) the item's main stat above its maximum by a random amount in [min, max]:
	 * the attack of weapons, missiles and launchers, the defense of anything else.
	 */
	public static void adjustEnchantment(Item item, int min, int max, boolean flag) {
		int type = item.getType();
		Stat stat = (type == 8 || type == 9 || type == 10 || type == 16) ? item.getAttack() : item.getDefense();
		stat.value += RandomUtil.nextInRange(min, max);
	}
}
