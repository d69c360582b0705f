/*
 * Holds a module's on/off switch and the field parser built from a cloud config string; subclasses
 * read their other fields from that parser. A config either starts from a fixed state and is later
 * filled by loadData, or is built straight from the cloud string. Both paths fall back to the
 * default string when the cloud string is null, then read the "enable" field with the given
 * default. getSystemProp reads an Android system property by reflection and returns an empty
 * string if the lookup throws.
 */
package org.webrtc.haima;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

import org.hmwebrtc.utils.FiledStringParser;

public class HMRTConfig {
    protected FiledStringParser mParser;
    protected boolean mEnable = false;

    private static final String FIELD_NAME_ENABLE = "enable";

    public HMRTConfig(boolean defaultState) {
        mEnable = defaultState;
    }

    @SuppressLint("PrivateApi")
    public static String getSystemProp(String key) {
        String value = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            value = (String) get.invoke(clazz, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    protected void loadData(String cloudCfg, String key, String defaultCfg, boolean defaultEnable) {

        // A null cloud string means no config was delivered, so the default string is parsed
        // instead; an empty string is parsed as given.
        if (cloudCfg == null)
            cloudCfg = defaultCfg;

        mParser = new FiledStringParser(cloudCfg);
        mEnable = mParser.getBoolValue(FIELD_NAME_ENABLE, defaultEnable);
    }

    public HMRTConfig(String cloudCfg, String key, String defaultCfg, boolean defaultEnable) {
        if (cloudCfg == null)
            cloudCfg = defaultCfg;

        mParser = new FiledStringParser(cloudCfg);
        mEnable = mParser.getBoolValue(FIELD_NAME_ENABLE, defaultEnable);
    }

    public String ToString() {
        return FIELD_NAME_ENABLE + ":" + (mEnable ? "1" : "0");
    }

    FiledStringParser getFieldParser() {
        return mParser;
    }

    public boolean isEnable() {
        return mEnable;
    }

    protected void setEnable(boolean flag) {
        mEnable = flag;
    }
}
