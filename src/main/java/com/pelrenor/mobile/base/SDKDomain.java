/*
 * Holds the domain configuration as string key-value pairs, normally built from the map read from
 * the domain properties asset. Its typed getters parse the stored text on each call, and FunSDK
 * checks keys with contains before reading them.
 */
package com.pelrenor.mobile.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取域名配置
 */
public class SDKDomain {
    /**
     * Never null, because both constructors create it, so lookups work on an empty config.
     */
    private Map<String, String> configs;

    public SDKDomain() {
        configs = new HashMap<>();
    }

    /**
     * Copies each entry of the given map, so later put calls leave the source untouched; a null
     * map yields an empty config.
     */
    public SDKDomain(Map<String, String> mapConfigs) {
        this();
        if (mapConfigs != null) {
            for (String key : mapConfigs.keySet()) {
                put(key, mapConfigs.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    /**
     * Returns null for an absent key, and also for a key stored with a null value.
     */
    public String getString(String key) {
        if (configs.containsKey(key)) {
            return configs.get(key);
        } else {
            return null;
        }
    }

    public int getInt(String key) {
        String value = getString(key);
        return (value == null) ? null : Integer.parseInt(value);
    }

    /**
     * The boxed getters return null for an absent key and throw NumberFormatException for text
     * that does not parse, such as "abc".
     */
    public Float getFloat(String key) {
        String value = getString(key);
        return (value == null) ? null : Float.parseFloat(value);
    }

    public Double getDouble(String key) {
        String value = getString(key);
        return (value == null) ? null : Double.parseDouble(value);
    }

    public Long getLong(String key) {
        String value = getString(key);
        return (value == null) ? null : Long.parseLong(value);
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" gives false.
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        return (value == null) ? null : Boolean.parseBoolean(value);
    }

    public Short getShort(String key) {
        String value = getString(key);
        return (value == null) ? null : Short.parseShort(value);
    }

    public Byte getByte(String key) {
        String value = getString(key);
        return (value == null) ? null : Byte.parseByte(value);
    }

    @Override
    public String toString() {
        // Lists one key=value pair per line, in the map's iteration order.
        StringBuilder sb = new StringBuilder();

        for (String key : configs.keySet()) {
            sb.append(key).append("=").append(configs.get(key)).append("\n");
        }

        return sb.toString();
    }
}
