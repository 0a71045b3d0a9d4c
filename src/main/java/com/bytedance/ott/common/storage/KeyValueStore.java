/*
 * String-keyed store; get's default value also fixes its result type.
 */
package com.bytedance.ott.common.storage;

public interface KeyValueStore {
    void put(String key, Object value);

    <T> T get(String key, T defaultValue);
}
