package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The template table, indexed by template number, read from the resource /data/templates.bin:
 * templates one after the other as CreatureTemplate reads them. What the reader does not hold is
 * in each template's key, words of a letter and a number: t the type (0 a player's class, 1 a
 * monster, 8 to 24 an item type), f the entity flags, m the movement class, s the icon, c the
 * carrying base, and i NxC for C items of template N carried from the start.
 */
public final class ClassData {

	private static CreatureTemplate[] templates;
	private static int[] types;
	private static int[] flags;
	private static short[] movementClasses;
	private static byte[] sizes;

	private ClassData() {
	}

	/**
	 * Reads the templates again, so their texts follow the language.
	 */
	public static void load() {
		try {
			ByteArrayInputStream bytes = new ByteArrayInputStream(Game.readResource("/data/templates.bin"));
			SaveReader reader = new SaveReader(bytes);
			Vector loaded = new Vector();
			while (bytes.available() > 0) {
				loaded.addElement(new CreatureTemplate(reader));
			}
			CreatureTemplate[] table = new CreatureTemplate[loaded.size()];
			loaded.copyInto(table);
			int count = table.length;
			types = new int[count];
			flags = new int[count];
			movementClasses = new short[count];
			sizes = new byte[count];
			Vector[] carried = new Vector[count];
			for (int i = 0; i < count; i++) {
				table[i].templateNumber = i;
				carried[i] = readKey(i, table[i]);
			}
			for (int i = 0; i < count; i++) {
				for (int k = 0; k < carried[i].size(); k++) {
					table[i].subTemplates[k] = table[Integer.parseInt((String) carried[i].elementAt(k))];
				}
			}
			templates = table;
		} catch (Exception e) {
			throw new RuntimeException("Unable to load templates: " + e);
		}
	}

	/**
	 * @return the numbers of the templates carried from the start
	 */
	private static Vector readKey(int index, CreatureTemplate template) {
		Vector items = new Vector();
		Vector counts = new Vector();
		movementClasses[index] = 2;
		String[] words = StringUtil.split(template.templateKey, ' ');
		for (int w = 0; w < words.length; w++) {
			char letter = words[w].charAt(0);
			String number = words[w].substring(1);
			if (letter == 'i') {
				int x = number.indexOf('x');
				items.addElement(number.substring(0, x));
				counts.addElement(number.substring(x + 1));
			} else if (letter == 't') {
				types[index] = Integer.parseInt(number);
			} else if (letter == 'f') {
				flags[index] = Integer.parseInt(number);
			} else if (letter == 'm') {
				movementClasses[index] = Short.parseShort(number);
			} else if (letter == 's') {
				sizes[index] = Byte.parseByte(number);
			} else if (letter == 'c') {
				template.carryBase = Byte.parseByte(number);
			}
		}
		template.subTemplates = new CreatureTemplate[items.size()];
		template.summonedIds = new short[items.size()];
		for (int i = 0; i < items.size(); i++) {
			template.summonedIds[i] = Short.parseShort((String) counts.elementAt(i));
		}
		return items;
	}

	private static CreatureTemplate[] table() {
		if (templates == null) {
			load();
		}
		return templates;
	}

	public static int getCount() {
		return table().length;
	}

	/**
	 * @return a copy of the template's spell table, its lists included
	 */
	public static Hashtable getSpells(int templateIndex) {
		return StringUtil.copySpellTable(getTemplate(templateIndex).spellsByTrigger);
	}

	public static int getExperience(int templateIndex) {
		return getTemplate(templateIndex).experienceValue;
	}

	public static short getMovementClass(int templateIndex) {
		table();
		return movementClasses[templateIndex];
	}

	public static int getFlags(int templateIndex) {
		table();
		return flags[templateIndex];
	}

	public static CreatureTemplate getTemplate(int templateIndex) {
		return table()[templateIndex];
	}

	/**
	 * @return the index-th template of the type, or null
	 */
	public static CreatureTemplate getTemplate(int category, int index) {
		CreatureTemplate[] all = table();
		for (int i = 0; i < all.length; i++) {
			if (types[i] == category && index-- == 0) {
				return all[i];
			}
		}
		return null;
	}

	public static int getBaseAttack(int templateIndex) {
		return getTemplate(templateIndex).strength;
	}

	public static int getBaseDefense(int templateIndex) {
		return getTemplate(templateIndex).constitution;
	}

	public static int getBaseMagic(int templateIndex) {
		return getTemplate(templateIndex).wisdom;
	}

	public static int getBaseSpeed(int templateIndex) {
		return getTemplate(templateIndex).luck;
	}

	public static int getBaseHitPoints(int templateIndex) {
		return getTemplate(templateIndex).regeneration;
	}

	public static byte getSize(int templateIndex) {
		table();
		return sizes[templateIndex];
	}

	/**
	 * @return the weight of one unit
	 */
	public static int getUnitWeight(int templateIndex) {
		return getTemplate(templateIndex).weight;
	}

	/**
	 * @return the type: 0 a player's class, 1 a monster, 8 to 24 an item type
	 */
	public static int getType(int templateIndex) {
		table();
		return types[templateIndex];
	}

	public static String getTitle(int templateIndex) {
		return getTemplate(templateIndex).displayName;
	}
}
