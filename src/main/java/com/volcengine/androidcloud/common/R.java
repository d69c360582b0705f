package com.volcengine.androidcloud.common;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131820696;

        private string() {
        }
    }
}
