package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The kinds of creature the player has met, and how many of each he has killed, by template.
 */
public class EncounterLog {

	/** template number to kills; a kind met but not killed has 0 */
	private Hashtable kills = new Hashtable();

	public EncounterLog() {
	}

	public EncounterLog(SaveReader in) throws IOException {
		for (int n = in.readInt(); n > 0; n--) {
			this.kills.put(new Integer(in.readInt()), new Integer(in.readInt()));
		}
	}

	/**
	 * The log keeps nothing of its owner: kinds and kills are all it records.
	 */
	public void setOwner(Player owner) {
	}

	public void save(SaveReader out) throws IOException {
		out.writeInt(this.kills.size());
		for (Enumeration e = this.kills.keys(); e.hasMoreElements(); ) {
			Integer kind = (Integer) e.nextElement();
			out.writeInt(kind.intValue());
			out.writeInt(((Integer) this.kills.get(kind)).intValue());
		}
	}

	public boolean isNew(Creature2 creature) {
		return !this.kills.containsKey(new Integer(creature.getTemplateIndex()));
	}

	public void record(Creature2 creature) {
		if (isNew(creature)) {
			this.kills.put(new Integer(creature.getTemplateIndex()), new Integer(0));
		}
	}

	/**
	 * @return the kills of the creature's kind, this one included
	 */
	public int recordKill(Creature2 creature) {
		Integer kind = new Integer(creature.getTemplateIndex());
		Integer count = (Integer) this.kills.get(kind);
		count = new Integer(count == null ? 1 : count.intValue() + 1);
		this.kills.put(kind, count);
		return count.intValue();
	}

	/**
	 * @return the names of the kinds met
	 */
	public Enumeration keys() {
		Vector names = new Vector();
		for (Enumeration e = this.kills.keys(); e.hasMoreElements(); ) {
			names.addElement(nameOf((Integer) e.nextElement()));
		}
		return names.elements();
	}

	public int countOf(String key) {
		for (Enumeration e = this.kills.keys(); e.hasMoreElements(); ) {
			Integer kind = (Integer) e.nextElement();
			if (nameOf(kind).equals(key)) {
				return ((Integer) this.kills.get(kind)).intValue();
			}
		}
		return 0;
	}

	private static String nameOf(Integer kind) {
		return ClassData.getTemplate(kind.intValue()).lines[0];
	}
}
