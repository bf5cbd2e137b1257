package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Texts by key, out of the language pack resource /lang/CODE.txt: lines "KEY=text" in UTF-8,
 * "#" lines are comments, "\n" in a text is a line break, %1 and %2 are where format puts its
 * arguments. Before a pack is loaded every key stands for itself.
 */
public final class Messages {

	private static final String[] CODES = { "zh", "en" };
	private static final String[] NAMES = { "\u4e2d\u6587", "English" };

	private static Hashtable texts = new Hashtable();

	private Messages() {
	}

	public static void load(String code) throws IOException {
		Hashtable loaded = new Hashtable();
		String[] lines = StringUtil.split(new String(Game.readResource("/lang/" + code + ".txt"), "UTF-8"), '\n');
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq < 0) {
				continue;
			}
			loaded.put(line.substring(0, eq).trim(), replace(line.substring(eq + 1).trim(), "\\n", "\n"));
		}
		texts = loaded;
	}

	/**
	 * @return the text of the key, or the key itself when the pack lacks it
	 */
	public static String get(String key) {
		String text = (String) texts.get(key);
		if (text == null) {
			if (!texts.isEmpty()) {
				Log.warn("Missing text " + key);
			}
			return key;
		}
		return text;
	}

	public static String format(String key, Object arg) {
		return replace(get(key), "%1", String.valueOf(arg));
	}

	public static String format(String key, Object arg1, Object arg2) {
		return replace(format(key, arg1), "%2", String.valueOf(arg2));
	}

	public static String[] getLanguageNames() {
		return NAMES;
	}

	public static String getLanguageCode(int index) {
		return CODES[index];
	}

	private static String replace(String text, String mark, String value) {
		int at;
		while ((at = text.indexOf(mark)) >= 0) {
			text = text.substring(0, at) + value + text.substring(at + mark.length());
		}
		return text;
	}
}
