package com.brabera.zaishengzhan.utils;

import java.util.HashMap;

/**
 * Request parameter map that leaves out null and empty values, so they are not sent at all.
 */
public class NonEmptyValueMap<K, V> extends HashMap<K, V> {

    @Override
    public V put(K key, V value) {
        // Emptiness is judged by toString(); a skipped put leaves an earlier value for key in
        // place and returns it.
        if (value == null || value.toString().length() == 0) {
            return get(key);
        }
        return super.put(key, value);
    }
}
