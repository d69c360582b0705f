/*
 * Stand-in for UMVerify one-key login (com.umeng.umverify, not served): how the auth page looks,
 * made with its Builder. Sizes and offsets are in dp; an offset Y is from the top of the page, an
 * offset Y_B from its bottom, -1 is unset. A dialog height makes the page a dialog over a mask.
 * The agreement pages open in the browser, so the web nav settings are kept but not shown.
 */
package com.umeng.umverify.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Holds the auth page's look in final fields that are copied once from a Builder. Each Builder
 * setter stores one value and returns the builder for chaining. create() copies the builder's
 * current values, so setter calls made afterwards do not change a config already made. AuthPage
 * reads the fields directly through package access, and privacyChecked is the only public reader.
 * The Builder defaults leave offsets, orientation and dialog height at -1, which means unset. The
 * two app agreements default to null, which AuthPage treats as empty, so it leaves them out of the
 * agreement line.
 */
public class UMAuthUIConfig {
    final int statusBarColor;
    final boolean statusBarHidden;
    final int statusBarUIFlag;
    final boolean navHidden;
    final int navColor;
    final String navText;
    final int webNavColor;
    final int webNavTextColor;
    final Drawable webNavReturnImg;
    final Drawable pageBackground;
    final int numberSizeDp;
    final int numFieldOffsetYB;
    final boolean sloganHidden;
    final String sloganText;
    final int sloganTextSizeDp;
    final int sloganOffsetY;
    final int sloganOffsetYB;
    final String logBtnText;
    final int logBtnTextSizeDp;
    final Drawable logBtnBackground;
    final int logBtnHeightDp;
    final int logBtnMarginDp;
    final int logBtnOffsetY;
    final int logBtnOffsetYB;
    final boolean logBtnToastHidden;
    final boolean switchAccHidden;
    final String switchAccText;
    final int switchAccTextColor;
    final int switchOffsetY;
    final boolean privacyState;
    final int privacyOffsetY;
    final int privacyOffsetYB;
    final String vendorPrivacyPrefix;
    final String vendorPrivacySuffix;
    final Drawable checkedImg;
    final Drawable uncheckedImg;
    final int screenOrientation;
    final int dialogHeightDp;
    final boolean dialogBottom;
    final boolean tapMaskClosePage;
    final String privacyOneName;
    final String privacyOneUrl;
    final String privacyTwoName;
    final String privacyTwoUrl;
    final int privacyBaseColor;
    final int privacyLinkColor;

    private UMAuthUIConfig(Builder b) {
        statusBarColor = b.statusBarColor;
        statusBarHidden = b.statusBarHidden;
        statusBarUIFlag = b.statusBarUIFlag;
        navHidden = b.navHidden;
        navColor = b.navColor;
        navText = b.navText;
        webNavColor = b.webNavColor;
        webNavTextColor = b.webNavTextColor;
        webNavReturnImg = b.webNavReturnImg;
        pageBackground = b.pageBackground;
        numberSizeDp = b.numberSizeDp;
        numFieldOffsetYB = b.numFieldOffsetYB;
        sloganHidden = b.sloganHidden;
        sloganText = b.sloganText;
        sloganTextSizeDp = b.sloganTextSizeDp;
        sloganOffsetY = b.sloganOffsetY;
        sloganOffsetYB = b.sloganOffsetYB;
        logBtnText = b.logBtnText;
        logBtnTextSizeDp = b.logBtnTextSizeDp;
        logBtnBackground = b.logBtnBackground;
        logBtnHeightDp = b.logBtnHeightDp;
        logBtnMarginDp = b.logBtnMarginDp;
        logBtnOffsetY = b.logBtnOffsetY;
        logBtnOffsetYB = b.logBtnOffsetYB;
        logBtnToastHidden = b.logBtnToastHidden;
        switchAccHidden = b.switchAccHidden;
        switchAccText = b.switchAccText;
        switchAccTextColor = b.switchAccTextColor;
        switchOffsetY = b.switchOffsetY;
        privacyState = b.privacyState;
        privacyOffsetY = b.privacyOffsetY;
        privacyOffsetYB = b.privacyOffsetYB;
        vendorPrivacyPrefix = b.vendorPrivacyPrefix;
        vendorPrivacySuffix = b.vendorPrivacySuffix;
        checkedImg = b.checkedImg;
        uncheckedImg = b.uncheckedImg;
        screenOrientation = b.screenOrientation;
        dialogHeightDp = b.dialogHeightDp;
        dialogBottom = b.dialogBottom;
        tapMaskClosePage = b.tapMaskClosePage;
        privacyOneName = b.privacyOneName;
        privacyOneUrl = b.privacyOneUrl;
        privacyTwoName = b.privacyTwoName;
        privacyTwoUrl = b.privacyTwoUrl;
        privacyBaseColor = b.privacyBaseColor;
        privacyLinkColor = b.privacyLinkColor;
    }

    /** Whether the agreements start checked (setPrivacyState). */
    public boolean privacyChecked() {
        return privacyState;
    }

    public static class Builder {
        private int statusBarColor = 0;
        private boolean statusBarHidden = false;
        private int statusBarUIFlag = 0;
        private boolean navHidden = false;
        private int navColor = 0xFF3971FE;
        private String navText = "";
        private int webNavColor = 0xFF3971FE;
        private int webNavTextColor = 0xFFFFFFFF;
        private Drawable webNavReturnImg = null;
        private Drawable pageBackground = null;
        private int numberSizeDp = 24;
        private int numFieldOffsetYB = -1;
        private boolean sloganHidden = false;
        private String sloganText = "";
        private int sloganTextSizeDp = 12;
        private int sloganOffsetY = -1;
        private int sloganOffsetYB = -1;
        private String logBtnText = "本机号码一键登录";
        private int logBtnTextSizeDp = 16;
        private Drawable logBtnBackground = null;
        private int logBtnHeightDp = 45;
        private int logBtnMarginDp = 30;
        private int logBtnOffsetY = -1;
        private int logBtnOffsetYB = -1;
        private boolean logBtnToastHidden = false;
        private boolean switchAccHidden = false;
        private String switchAccText = "切换到其他方式";
        private int switchAccTextColor = 0xFF333333;
        private int switchOffsetY = -1;
        private boolean privacyState = false;
        private int privacyOffsetY = -1;
        private int privacyOffsetYB = -1;
        private String vendorPrivacyPrefix = "";
        private String vendorPrivacySuffix = "";
        private Drawable checkedImg = null;
        private Drawable uncheckedImg = null;
        private int screenOrientation = -1;
        private int dialogHeightDp = -1;
        private boolean dialogBottom = false;
        private boolean tapMaskClosePage = false;
        private String privacyOneName;
        private String privacyOneUrl;
        private String privacyTwoName;
        private String privacyTwoUrl;
        private int privacyBaseColor = Color.GRAY;
        private int privacyLinkColor = 0xFF3971FE;

        public Builder setStatusBarColor(int value) {
            statusBarColor = value;
            return this;
        }

        public Builder setStatusBarHidden(boolean value) {
            statusBarHidden = value;
            return this;
        }

        public Builder setStatusBarUIFlag(int value) {
            statusBarUIFlag = value;
            return this;
        }

        public Builder setNavHidden(boolean value) {
            navHidden = value;
            return this;
        }

        public Builder setNavColor(int value) {
            navColor = value;
            return this;
        }

        public Builder setNavText(String value) {
            navText = value;
            return this;
        }

        public Builder setWebNavColor(int value) {
            webNavColor = value;
            return this;
        }

        public Builder setWebNavTextColor(int value) {
            webNavTextColor = value;
            return this;
        }

        public Builder setWebNavReturnImgDrawable(Drawable value) {
            webNavReturnImg = value;
            return this;
        }

        public Builder setPageBackgroundDrawable(Drawable value) {
            pageBackground = value;
            return this;
        }

        public Builder setNumberSizeDp(int value) {
            numberSizeDp = value;
            return this;
        }

        public Builder setNumFieldOffsetY_B(int value) {
            numFieldOffsetYB = value;
            return this;
        }

        public Builder setSloganHidden(boolean value) {
            sloganHidden = value;
            return this;
        }

        public Builder setSloganText(String value) {
            sloganText = value;
            return this;
        }

        public Builder setSloganTextSizeDp(int value) {
            sloganTextSizeDp = value;
            return this;
        }

        public Builder setSloganOffsetY(int value) {
            sloganOffsetY = value;
            return this;
        }

        public Builder setSloganOffsetY_B(int value) {
            sloganOffsetYB = value;
            return this;
        }

        public Builder setLogBtnText(String value) {
            logBtnText = value;
            return this;
        }

        public Builder setLogBtnTextSizeDp(int value) {
            logBtnTextSizeDp = value;
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable value) {
            logBtnBackground = value;
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            logBtnHeightDp = value;
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int value) {
            logBtnMarginDp = value;
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            logBtnOffsetY = value;
            return this;
        }

        public Builder setLogBtnOffsetY_B(int value) {
            logBtnOffsetYB = value;
            return this;
        }

        public Builder setLogBtnToastHidden(boolean value) {
            logBtnToastHidden = value;
            return this;
        }

        public Builder setSwitchAccHidden(boolean value) {
            switchAccHidden = value;
            return this;
        }

        public Builder setSwitchAccText(String value) {
            switchAccText = value;
            return this;
        }

        public Builder setSwitchAccTextColor(int value) {
            switchAccTextColor = value;
            return this;
        }

        public Builder setSwitchOffsetY(int value) {
            switchOffsetY = value;
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            privacyState = value;
            return this;
        }

        public Builder setPrivacyOffsetY(int value) {
            privacyOffsetY = value;
            return this;
        }

        public Builder setPrivacyOffsetY_B(int value) {
            privacyOffsetYB = value;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String value) {
            vendorPrivacyPrefix = value;
            return this;
        }

        public Builder setVendorPrivacySuffix(String value) {
            vendorPrivacySuffix = value;
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable value) {
            checkedImg = value;
            return this;
        }

        public Builder setUncheckedImgDrawable(Drawable value) {
            uncheckedImg = value;
            return this;
        }

        public Builder setScreenOrientation(int value) {
            screenOrientation = value;
            return this;
        }

        public Builder setDialogHeight(int value) {
            dialogHeightDp = value;
            return this;
        }

        public Builder setDialogBottom(boolean value) {
            dialogBottom = value;
            return this;
        }

        public Builder setTapAuthPageMaskClosePage(boolean value) {
            tapMaskClosePage = value;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            privacyOneName = name;
            privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            privacyTwoName = name;
            privacyTwoUrl = url;
            return this;
        }

        /** base: the agreement text; link: the agreements' names. */
        public Builder setAppPrivacyColor(int base, int link) {
            privacyBaseColor = base;
            privacyLinkColor = link;
            return this;
        }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig(this);
        }
    }
}
