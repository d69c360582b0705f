/*
 * Stand-in for UMVerify one-key login (com.umeng.umverify, not served): a result JSON, read.
 * Codes: 600000 token, 600001 auth page shown, 600002 auth page could not be shown, 600007 no
 * SIM card, 600009 carrier not supported, 600011 no token, 600024 the device can log in this way;
 * the page's click codes (700000...) end it the same way.
 */
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UMTokenRet {
    private String code;
    private String msg;
    private String token;

    /** The result in json, or null when json is not a result. */
    public static UMTokenRet fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            UMTokenRet ret = new UMTokenRet();
            ret.code = object.optString("code", null);
            ret.msg = object.optString("msg", null);
            ret.token = object.optString("token", null);
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return code + " " + msg;
    }
}
