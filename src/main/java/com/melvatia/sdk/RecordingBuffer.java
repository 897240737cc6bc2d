/*
 * Collects up to limit string records in a Vector, accepting them only while the inherited enabled
 * flag is false, and discards them all on disable().
 */
package com.melvatia.sdk;

import java.util.List;
import java.util.Vector;

public class RecordingBuffer extends StateSwitch {
    private int limit;
    private List<String> records = new Vector<>();

    public RecordingBuffer(int limit) {
        this.limit = limit;
        this.enabled = false;
    }

    public void addRecord(int record) {
        try {
            // A limit of zero or less accepts nothing; once size reaches limit further records are
            // dropped, and any Throwable is swallowed.
            if (!this.enabled && this.records.size() < this.limit) {
                this.records.add(String.valueOf(record));
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and the clear done by
     * disable().
     */
    public List<String> getRecords() {
        return this.records;
    }

    public void addRecordPair(int record, int sval) {
        try {
            if (!this.enabled && this.records.size() < this.limit) {
                // Encodes both values as record_sval, e.g. (3, 7) gives "3_7".
                StringBuilder sb = new StringBuilder();
                sb.append(String.valueOf(record));
                sb.append("_");
                sb.append(sval);
                this.records.add(sb.toString());
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void disable() {
        try {
            super.disable();
            this.records.clear();
        } catch (Throwable th) {
        }
    }
}
