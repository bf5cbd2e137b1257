package unnamed;

/**
 * Wakes a sleeping creature after a while.
 */
public class SleepEvent extends Event {

	/** How long a sleep lasts: twenty steps. */
	private static final int DURATION = 20 * 100;

	private Creature2 sleeper;

	public SleepEvent(Game game, Creature2 sleeper) {
		this.sleeper = sleeper;
		this.time = game.getTime() + DURATION;
	}

	public void fire(Game game) {
		if (this.sleeper.isAsleep()) {
			this.sleeper.wakeUp();
		}
	}
}
