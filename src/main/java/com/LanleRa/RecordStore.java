/*
 * Saves one byte array per key, each key naming its own MIDP record store whose first record holds
 * the data. reserve and write create the store when needed, while read opens without creating and
 * turns any failure, a missing store included, into null. Each open is matched by a close in a
 * finally block.
 */
package com.LanleRa;

/**
 * Keyed saves over the device's record stores: one store per key, holding its data as record 1.
 */
public final class RecordStore {
    public static boolean exists(String key) {
        // listRecordStores returns null when the suite owns no stores, and the loop's null check
        // turns that into false.
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** Creates the store with a first record of that many zero bytes. */
    public static void reserve(String key, int size) throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(key, true);
        try {
            // An existing first record is left untouched, so reserving a key that already holds
            // data keeps that data.
            if (store.getNumRecords() == 0) {
                store.addRecord(new byte[size], 0, size);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    public static void write(String key, byte[] data) throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(key, true);
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                // In a store that only these methods fill, the first added record has ID 1, so
                // later writes overwrite it in place.
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    /** Returns null when no such store or record exists. */
    public static byte[] read(String key) {
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(key, false);
            try {
                return store.getNumRecords() == 0 ? null : store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
