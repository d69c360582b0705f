/*
 * Stand-in for the XPopup library (com.lxj.xpopup, not served): the options of one popup.
 */
package com.lxj.xpopup.core;

public class PopupInfo {
    /** Offsets of the popup's content from where its gravity puts it, in px. */
    public int offsetX;
    public int offsetY;
    public boolean isDismissOnBackPressed = true;
    public boolean isDismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public boolean autoOpenSoftInput = true;
    public boolean isDestroyOnDismiss = true;
    public boolean isRequestFocus = true;
}
