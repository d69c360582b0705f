/*
 * Stand-in for the one-key login auth page (com.mobile.auth.gatewayauth, part of UMVerify, not
 * served): the activity that UMVerifyHelper.getLoginToken starts. UMVerifyHelper builds its page.
 * Needs <activity android:name="com.mobile.auth.gatewayauth.LoginAuthActivity"/> in the manifest.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.umverify.UMVerifyHelper;

public class LoginAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMVerifyHelper.onPageCreated(this);
    }

    @Override
    public void onBackPressed() {
        UMVerifyHelper.onPageBack(this);
    }

    @Override
    protected void onDestroy() {
        UMVerifyHelper.onPageDestroyed(this);
        super.onDestroy();
    }
}
