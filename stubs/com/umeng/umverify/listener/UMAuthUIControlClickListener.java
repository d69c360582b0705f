/*
 * Stand-in for UMVerify one-key login (com.umeng.umverify, not served): clicks on the auth page.
 * Codes: 700000 back or close, 700001 switch to another way, 700002 login button
 * ({"isChecked": bool}), 700003 agreement check box ({"isChecked": bool}), 700004 an agreement
 * link ({"name", "url"}).
 */
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
