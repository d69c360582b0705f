/*
 * Stand-in for the XPopup library (com.lxj.xpopup, not served): the options of one popup.
 */
package com.lxj.xpopup.core;

public class PopupInfo {
    /** Offsets of the popup's content from where its gravity puts it, in px. */
    public int x;
    public int y;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public boolean autoOpenSoftInput = true;
    public boolean isDestroyOnDismiss = true;
    public boolean isRequestFocus = true;
}
