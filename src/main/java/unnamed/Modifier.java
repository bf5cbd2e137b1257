package unnamed;

import java.io.IOException;

/**
 * The hit points of an entity; at 0 or less the entity is dead.
 */
public class Modifier extends Stat {

	public Modifier(Entity owner, Entity listener) {
		super(owner);
	}

	public Modifier(Entity owner, Entity listener, SaveReader in) throws IOException {
		super(owner, in);
	}

	public void setCurrent(int v) {
		this.value = v;
	}
}
