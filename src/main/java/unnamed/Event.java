package unnamed;

/**
 * Something that happens at a game time: the event queue fires it once that time has come.
 */
public abstract class Event {

	protected long time;

	public abstract void fire(Game game);
}
