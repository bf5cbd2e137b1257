package unnamed;

/**
 * Personal names of named entities, out of the language pack's NAMES list; an entity keeps its
 * name, which follows from its serial.
 */
public final class Names {

	private Names() {
	}

	/**
	 * @return the personal name, or null when the pack has no names
	 */
	public static String getName(Entity e) {
		String list = Messages.get("NAMES");
		if (list.equals("NAMES")) {
			return null;
		}
		String[] names = StringUtil.split(list, '|');
		return names[e.getSerial() % names.length];
	}
}
