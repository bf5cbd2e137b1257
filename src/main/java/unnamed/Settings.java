/*
 * Holds the settings as string pairs in memory, filled from the store on construction, and
 * rewrites the whole table to the store on each change.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The user's settings, kept in the "settings" store.
 */
public class Settings {

	private Storage storage;
	private Hashtable values = new Hashtable();

	public Settings(Storage storage) {
		this.storage = storage;
		// SHOWHELP defaults to true; a stored value read below replaces it.
		this.values.put("SHOWHELP", "true");
		try {
			SaveReader in = storage.read("settings");
			// The layout is a count, then that many key and value strings; a missing store leaves
			// only the defaults.
			for (int n = (in == null) ? 0 : in.readInt(); n > 0; n--) {
				this.values.put(in.readString(), in.readString());
			}
		} catch (Exception e) {
			Log.error("Unable to read settings " + e);
		}
	}

	/**
	 * @return the value, or null when it was never set
	 */
	public String getValue(String key) {
		return (String) this.values.get(key);
	}

	public void setValue(String key, String value) {
		this.values.put(key, value);
		try {
			SaveReader out = new SaveReader();
			out.writeInt(this.values.size());
			for (Enumeration keys = this.values.keys(); keys.hasMoreElements(); ) {
				String k = (String) keys.nextElement();
				out.writeString(k);
				out.writeString((String) this.values.get(k));
			}
			// A failed write is only logged, and the new value stays in memory.
			this.storage.write("settings", out);
		} catch (Exception e) {
			Log.error("Unable to store settings " + e);
		}
	}

	public boolean isEnabled(String key) {
		return "true".equals(getValue(key));
	}
}
