package com.velrerix.framework;

import javax.microedition.rms.RecordStore;

/**
 * The four game options, kept in record store "MpSettings" as one record (id 1) of four bytes,
 * 1 = on: 0 music, 1 offered in the options list but not read, 2 vibration when a puzzle is
 * solved, 3 expert mode. The byte methods return 0 on success and -1 on failure.
 */
public class Settings {

    private static final String storeName = "MpSettings";

    /**
     * Kept until a stored record is read. Music is on, because the start-up task is the only
     * place that starts it; the others are off.
     */
    private byte[] options = { 1, 0, 0, 0 };

    private RecordStore store = null;

    public Settings() {
    }

    public boolean isEnabled(byte option) {
        return options[option] == 1;
    }

    public void setOption(byte option, byte value) {
        options[option] = value;
    }

    /**
     * Loads the stored options at start-up. With no record yet the defaults stay.
     */
    public byte load() {
        byte status = openSession();
        try {
            if (status == 0 && store.getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                System.arraycopy(record, 0, options, 0, options.length);
            }
        } catch (Exception ex) {
            status = -1;
        }
        closeSession();
        return status;
    }

    /**
     * Stores the options (state 237, after the options list).
     */
    public byte save() {
        byte status = openSession();
        try {
            if (status == 0) {
                if (store.getNumRecords() == 0) {
                    store.addRecord(options, 0, options.length);
                } else {
                    store.setRecord(1, options, 0, options.length);
                }
            }
        } catch (Exception ex) {
            status = -1;
        }
        closeSession();
        return status;
    }

    /**
     * Opens the record store, creating it when missing.
     */
    public byte openSession() {
        try {
            if (store == null) {
                store = RecordStore.openRecordStore(storeName, true);
            }
            return 0;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Closes the record store if it is open (state 336, after the screenshot).
     */
    public byte closeSession() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
            return 0;
        } catch (Exception ex) {
            return -1;
        } finally {
            store = null;
        }
    }
}
