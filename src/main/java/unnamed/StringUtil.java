package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * String and table helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Copies a trigger to spell-list table, the lists included, since Entity.addSpell writes into
	 * a stored list.
	 */
	public static Hashtable copySpellTable(Hashtable table) {
		Hashtable copy = new Hashtable();
		for (Enumeration keys = table.keys(); keys.hasMoreElements(); ) {
			Object key = keys.nextElement();
			Effect[] spells = (Effect[]) table.get(key);
			Effect[] spellsCopy = new Effect[spells.length];
			System.arraycopy(spells, 0, spellsCopy, 0, spells.length);
			copy.put(key, spellsCopy);
		}
		return copy;
	}

	/**
	 * Element-wise equality; two nulls are equal, one null is not.
	 */
	public static boolean arraysEqual(Object[] a, Object[] b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i] && (a[i] == null || !a[i].equals(b[i]))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first marker in the text is where the prefix goes, the second where the suffix goes:
	 * "a @long sword@" with prefix "cursed " and suffix " (+1)" gives "a cursed long sword (+1)".
	 */
	public static String substitute(String text, String marker, String prefix, String suffix) {
		int first = text.indexOf(marker);
		if (first < 0) {
			return text;
		}
		text = text.substring(0, first) + prefix + text.substring(first + marker.length());
		int second = text.indexOf(marker, first + prefix.length());
		if (second < 0) {
			return text;
		}
		return text.substring(0, second) + suffix + text.substring(second + marker.length());
	}

	public static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == separator) {
				parts.addElement(s.substring(start, i));
				start = i + 1;
			}
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
