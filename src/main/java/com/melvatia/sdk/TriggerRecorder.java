package com.melvatia.sdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The last 100 kartin triggers, each as "<ms>_<value>".
 */
public class TriggerRecorder {
    private static final int MAX_RECORDS = 100;
    private static final LinkedList<String> records = new LinkedList<>();

    public static synchronized void record(String value) {
        records.add(System.currentTimeMillis() + "_" + value);
        if (records.size() > MAX_RECORDS) {
            records.removeFirst();
        }
    }

    public static synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }
}
