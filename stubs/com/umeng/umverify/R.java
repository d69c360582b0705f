/*
 * Stand-in for UMVerify one-key login (com.umeng.umverify, not served): the ids of the auth
 * page's views that the app looks up.
 */
package com.umeng.umverify;

import android.view.View;

public final class R {
    private R() {
    }

    public static final class id {
        /** The login button. */
        public static final int authsdk_login_view = View.generateViewId();
        /** The agreement row: check box and text. */
        public static final int authsdk_protocol_view = View.generateViewId();

        private id() {
        }
    }
}
