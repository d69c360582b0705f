/*
 * Stand-in for the Haima SDK's WebRTC field parser (org.hmwebrtc.utils, not served): reads a
 * config string of "name:value" fields separated by commas, e.g. "enable:1,a_cap:100-50".
 */
package org.hmwebrtc.utils;

import java.util.HashMap;
import java.util.Map;

public class FiledStringParser {
    private final Map<String, String> fields = new HashMap<>();

    public FiledStringParser(String config) {
        if (config == null) {
            return;
        }
        for (String field : config.split(",")) {
            int colon = field.indexOf(':');
            if (colon > 0) {
                fields.put(field.substring(0, colon).trim(), field.substring(colon + 1).trim());
            }
        }
    }

    public String getStringValue(String name, String defaultValue) {
        String value = fields.get(name);
        return value != null ? value : defaultValue;
    }

    /** "1" or "true" is on, "0" or "false" is off; anything else gives defaultValue. */
    public boolean getBoolValue(String name, boolean defaultValue) {
        String value = fields.get(name);
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }
}
