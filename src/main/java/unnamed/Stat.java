package unnamed;

import java.io.IOException;

/**
 * One numeric stat of an entity: a current value and a maximum. An item's value may stand above
 * its maximum: the difference is its enchantment.
 */
public class Stat {

	public int value;
	private int max;

	public Stat(Entity owner) {
	}

	public Stat(Entity owner, SaveReader in) throws IOException {
		this.value = in.readShort();
		this.max = in.readShort();
	}

	public void set(int v) {
		this.value = v;
		this.max = v;
	}

	public void copyFrom(Stat other) {
		this.value = other.value;
		this.max = other.max;
	}

	public void save(SaveReader out) throws IOException {
		out.writeShort(this.value);
		out.writeShort(this.max);
	}

	public boolean matches(Stat other) {
		return this.value == other.value && this.max == other.max;
	}

	/**
	 * A lasting change of value and maximum together: equipment put on or taken off, poison and
	 * its cure, mutation.
	 */
	public void add(int n) {
		this.value += n;
		this.max += n;
	}

	public byte getValue() {
		return (byte) this.value;
	}

	public byte getMax() {
		return (byte) this.max;
	}

	public void setMax(int max) {
		this.max = max;
		this.value = Math.min(this.value, max);
	}

	/**
	 * Changes the current value only: a gain stops at the maximum, a loss at 0.
	 */
	public void addValue(int n) {
		if (n > 0) {
			this.value = Math.min(this.value + n, Math.max(this.value, this.max));
		} else {
			this.value = Math.max(0, this.value + n);
		}
	}

	/**
	 * A level-up raise: the maximum rises by n and the value is restored to it.
	 */
	public void increase(int n) {
		this.max += n;
		this.value = this.max;
	}
}
