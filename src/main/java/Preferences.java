import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Key/value pairs kept in the MIDP record store of the given name, one record a pair. Changes are
 * made in memory and written back by save.
 */
public class Preferences {
    private String mRecordStoreName;
    private Hashtable mHashtable = new Hashtable();

    /**
     * Loads the pairs from the record store, which is created when missing.
     */
    public Preferences(String recordStoreName) throws RecordStoreException {
        mRecordStoreName = recordStoreName;
        RecordStore rs = RecordStore.openRecordStore(mRecordStoreName, true);
        try {
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(re.nextRecord()));
                mHashtable.put(in.readUTF(), in.readUTF());
            }
            re.destroy();
        } catch (IOException ioe) {
            throw new RecordStoreException(ioe.toString());
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Gives the value of key, or null for an unknown key.
     */
    public String get(String key) {
        return (String) mHashtable.get(key);
    }

    /**
     * Sets key to value in memory; a null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            mHashtable.remove(key);
        } else {
            mHashtable.put(key, value);
        }
    }

    /**
     * Writes all pairs back to the record store in place of the ones it held; saves of one
     * Preferences take turns.
     */
    public synchronized void save() throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(mRecordStoreName, true);
        try {
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                rs.deleteRecord(re.nextRecordId());
            }
            re.destroy();
            Enumeration keys = mHashtable.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(key);
                out.writeUTF(get(key));
                byte[] record = bytes.toByteArray();
                rs.addRecord(record, 0, record.length);
            }
        } catch (IOException ioe) {
            throw new RecordStoreException(ioe.toString());
        } finally {
            rs.closeRecordStore();
        }
    }
}
