/*
 * Entries pair a value with a time and are kept in a Vector sorted by ascending time. insert keeps
 * that order, poll takes from the front, and EventQueue reuses insert for events. Values are found
 * by identity.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Time-ordered queue of the creatures that act on a level; among equal times the first scheduled
 * comes first.
 */
public class ActorQueue {

	private Vector entries = new Vector();

	public void clear() {
		this.entries.removeAllElements();
	}

	public void schedule(Creature2 creature, long time) {
		insert(creature, time);
	}

	protected final void insert(Object value, long time) {
		TimedValue entry = new TimedValue();
		entry.time = time;
		entry.value = value;
		int i = this.entries.size();
		// Scans back from the end past later times only, so a new entry goes after any with an
		// equal time: with times 5, 10, 10, inserting 10 lands at index 3.
		while (i > 0 && ((TimedValue) this.entries.elementAt(i - 1)).time > time) {
			i--;
		}
		this.entries.insertElementAt(entry, i);
	}

	public boolean isEmpty() {
		return this.entries.isEmpty();
	}

	/**
	 * @return the earliest time, or Long.MAX_VALUE when the queue is empty
	 */
	public long peekTime() {
		return isEmpty() ? Long.MAX_VALUE : ((TimedValue) this.entries.firstElement()).time;
	}

	public Object poll() {
		// firstElement throws on an empty queue, so callers check isEmpty or peekTime first.
		TimedValue entry = (TimedValue) this.entries.firstElement();
		this.entries.removeElementAt(0);
		return entry.value;
	}

	public boolean contains(Entity creature) {
		return indexOf(creature) >= 0;
	}

	public long getTime(Creature2 creature) {
		// A creature that is not queued gives index -1, and elementAt then throws.
		return ((TimedValue) this.entries.elementAt(indexOf(creature))).time;
	}

	public void remove(Creature2 creature) {
		int i = indexOf(creature);
		if (i >= 0) {
			this.entries.removeElementAt(i);
		}
	}

	public Enumeration elements() {
		// Builds a copy, so the queue may change while the caller enumerates.
		Vector values = new Vector();
		for (int i = 0; i < this.entries.size(); i++) {
			values.addElement(((TimedValue) this.entries.elementAt(i)).value);
		}
		return values.elements();
	}

	private int indexOf(Object value) {
		for (int i = 0; i < this.entries.size(); i++) {
			if (((TimedValue) this.entries.elementAt(i)).value == value) {
				return i;
			}
		}
		return -1;
	}
}
