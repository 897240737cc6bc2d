package com.valneria.gpm.gem.base.utils;

import java.util.HashMap;
import java.util.Map;

public class CollectionCompat {
    public static <K, V> Map<K, V> createMap() {
        return new HashMap<>();
    }

    public static <K, V> Map<K, V> createMap(int capacity) {
        return new HashMap<>(capacity);
    }
}
