/*
 * Persists string settings in one RecordStore record. The constructor reads the whole map from
 * record 1, and each put rewrites the full map into that record, so get is answered from memory.
 * The record holds an int count followed by that many writeUTF key and value pairs.
 */
package com.jarbull.efw.manager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import unnamed.SettingEntry;

/**
 * Settings kept as one record of key and value pairs: read once, written again on each store.
 */
public class Settings {
    private static final String STORE_NAME = "settings";
    private Hashtable values = new Hashtable();

    public Settings() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // An empty store leaves the map empty; record IDs start at 1, so the first record
            // added by put is record 1.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // Reads exactly the count put wrote; a shorter record ends in EOFException, which
                // the catch below rethrows unchecked.
                for (int i = in.readInt(); i > 0; i--) {
                    values.put(in.readUTF(), in.readUTF());
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public String get(String key) {
        return (String) values.get(key);
    }

    /**
     * Memory is updated before writing, so get sees the new value even if the write then throws.
     */
    public void put(SettingEntry entry) {
        values.put(entry.key, entry.value);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Hashtable enumeration order is unspecified, so pairs may be written in any order;
            // the reader relies only on the count and on each key being followed by its value.
            out.writeInt(values.size());
            for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) values.get(key));
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // The first put adds record 1; every later one overwrites it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
