/*
 * Keeps string key and value pairs in a Hashtable and writes them all into the first record of a
 * MIDP record store on save, reading them back on load. The constructor opens the store, creating
 * it when it is absent. put and get touch only the table, so a change reaches the store only when
 * save is called. The record holds a count followed by each key and its value, written with
 * writeUTF in turn, and load reads them in that same order, adding to whatever the table already
 * holds.
 */
package Tarot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * String keys and values kept in one record of a MIDP record store.
 */
public final class SaveStore {
    private final RecordStore store;
    private final Hashtable values = new Hashtable();

    public SaveStore(String name) throws RecordStoreException {
        store = RecordStore.openRecordStore(name, true);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return (String) values.get(key);
    }

    /**
     * Writes every key and value into the store's first record.
     */
    public void save() throws RecordStoreException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The count comes first so that load knows how many key and value pairs follow.
            out.writeInt(values.size());
            for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) values.get(key));
            }
        } catch (IOException ex) {
            // Stream errors are rethrown as RecordStoreException, so callers handle one exception
            // type.
            throw new RecordStoreException(ex.getMessage());
        }
        byte[] data = bytes.toByteArray();
        // An empty store gets its first record added, and later saves overwrite record 1 in place.
        if (store.getNumRecords() == 0)
            store.addRecord(data, 0, data.length);
        else
            store.setRecord(1, data, 0, data.length);
    }

    /**
     * Returns 1 when saved data was read into the table, 0 when the store holds none.
     */
    public int load() throws RecordStoreException {
        if (store.getNumRecords() == 0)
            return 0;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        try {
            // A count of zero or less reads no pairs, yet load still returns 1.
            for (int count = in.readInt(); count > 0; count--)
                values.put(in.readUTF(), in.readUTF());
        } catch (IOException ex) {
            throw new RecordStoreException(ex.getMessage());
        }
        return 1;
    }
}
