package unnamed;

import java.util.Vector;

/**
 * The best games, highest score (getScore) first, kept as the players themselves in the
 * "highscores" store.
 */
public class HighScoreTable {

	private int capacity;
	private Storage storage;
	private Vector entries = new Vector();

	public HighScoreTable(int capacity, Storage storage) {
		this.capacity = capacity;
		this.storage = storage;
		try {
			SaveReader in = storage.read("highscores");
			for (int n = (in == null) ? 0 : in.readInt(); n > 0; n--) {
				this.entries.addElement(new Player(in));
			}
		} catch (Exception e) {
			Log.error("Unable to read high scores " + e);
		}
	}

	/**
	 * Puts the player in by score, after those with the same, and keeps the table.
	 */
	public void submit(Player player) throws Exception {
		int i = 0;
		while (i < this.entries.size() && getEntry(i).getScore() >= player.getScore()) {
			i++;
		}
		this.entries.insertElementAt(player, i);
		if (this.entries.size() > this.capacity) {
			this.entries.setSize(this.capacity);
		}
		SaveReader out = new SaveReader();
		out.writeInt(this.entries.size());
		for (int k = 0; k < this.entries.size(); k++) {
			getEntry(k).save(out);
		}
		this.storage.write("highscores", out);
	}

	public int size() {
		return this.entries.size();
	}

	public Player getEntry(int index) {
		return (Player) this.entries.elementAt(index);
	}
}
