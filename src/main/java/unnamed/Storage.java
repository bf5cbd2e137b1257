package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The game's handle on the phone's record stores: each store keeps one record of data.
 */
public class Storage {

	/**
	 * @return a reader of what the store keeps, or null when it keeps nothing
	 */
	public SaveReader read(String name) throws Exception {
		RecordStore store;
		try {
			store = RecordStore.openRecordStore(name, false);
		} catch (RecordStoreNotFoundException e) {
			return null;
		}
		try {
			if (store.getNumRecords() == 0) {
				return null;
			}
			return new SaveReader(new ByteArrayInputStream(store.getRecord(1)));
		} finally {
			store.closeRecordStore();
		}
	}

	public void write(String name, SaveReader data) throws Exception {
		byte[] bytes = data.toByteArray();
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(1, bytes, 0, bytes.length);
			}
		} finally {
			store.closeRecordStore();
		}
	}

	/**
	 * Deletes every store whose name starts with the prefix.
	 */
	public void deleteAll(String prefix) {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].startsWith(prefix)) {
				delete(names[i]);
			}
		}
	}

	public void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			// nothing was kept under the name
		}
	}
}
