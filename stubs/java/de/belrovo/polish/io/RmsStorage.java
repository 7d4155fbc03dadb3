package de.belrovo.polish.io;

import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in for the missing framework class de.belrovo.polish.io.RmsStorage: keeps one object per
 * record store, as the first record of the store of that name, in the form Serializer writes. The
 * names are RecordStore's, so RecordStore.listRecordStores and deleteRecordStore see them.
 */
public class RmsStorage {

	public void save(Object object, String recordStoreName) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		Serializer.serialize(object, out);
		out.flush();
		byte[] data = bytes.toByteArray();
		try {
			RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new IOException("cannot save " + recordStoreName + ": " + e.getMessage());
		}
	}

	public Object read(String recordStoreName) throws IOException {
		byte[] data;
		try {
			RecordStore store = RecordStore.openRecordStore(recordStoreName, false);
			try {
				data = store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new IOException("cannot read " + recordStoreName + ": " + e.getMessage());
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			return Serializer.deserialize(in);
		} catch (RuntimeException e) {
			throw new IOException("cannot read " + recordStoreName + ": " + e);
		}
	}
}
