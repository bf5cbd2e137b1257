package unnamed;

/**
 * The game's events in the order of their time.
 */
public class EventQueue extends ActorQueue {

	public void post(Event event) {
		insert(event, event.time);
	}

	/**
	 * Fires every event whose time is not after now, those they post included.
	 */
	public void fireDue(Game game, long now) {
		while (peekTime() <= now) {
			((Event) poll()).fire(game);
		}
	}
}
