/*
 * Gives each color resource name an integer ID that callers pass to resource lookups in place of
 * the name. Every value starts with 0x7f05 and rises with the alphabetical order of the names.
 * Like the other resource classes, the fields are public and static but not final, and the
 * constructor is private.
 */
package net.belvonix.zuhaobang;

public final class R$color {
    public static int black = 0x7f050028;
    public static int black_40 = 0x7f050029;
    public static int black_60 = 0x7f05002a;
    public static int colorAccent = 0x7f050037;
    public static int colorPrimary = 0x7f050038;
    public static int colorPrimaryDark = 0x7f050039;
    /**
     * Names such as color_1c1c1a are used exactly as they stand; the ID a caller gets is the int
     * beside the name, not anything read from it.
     */
    public static int color_1c1c1a = 0x7f05003a;
    public static int color_424242 = 0x7f05003b;
    public static int color_808080 = 0x7f05003c;
    public static int color_a8a8a8 = 0x7f05003d;
    public static int color_btn_text = 0x7f05003e;
    public static int color_dialog_line = 0x7f05003f;
    public static int color_f5faff = 0x7f050040;
    public static int color_f5faff_alpha_80 = 0x7f050041;
    public static int color_f7f7f7 = 0x7f050042;
    public static int color_f7f7f7_alpha_34_ = 0x7f050043;
    public static int color_ff4603 = 0x7f050044;
    public static int color_ff4d00 = 0x7f050045;
    public static int color_ff6b00 = 0x7f050046;
    public static int color_ff8e1c = 0x7f050047;
    public static int color_ffdbe1 = 0x7f050048;
    public static int color_ffe8b3 = 0x7f050049;
    public static int color_ffeede = 0x7f05004a;
    public static int color_fffaf5 = 0x7f05004b;
    public static int color_orange = 0x7f05004c;
    public static int color_progress_bg = 0x7f05004d;
    public static int color_renew_pkg_stroke = 0x7f05004e;
    public static int color_renew_promo_gray = 0x7f05004f;
    public static int color_renew_promo_gray_text = 0x7f050050;
    public static int login_button_gradient_end = 0x7f0500a9;
    public static int login_button_gradient_start = 0x7f0500aa;
    public static int login_divider = 0x7f0500ab;
    public static int login_float_subtitle = 0x7f0500ac;
    public static int login_float_tab_bg = 0x7f0500ad;
    public static int login_gradient_end = 0x7f0500ae;
    public static int login_gradient_start = 0x7f0500af;
    /**
     * login_input_bg is also declared in R$drawable as 0x7f070171, so the class prefix decides
     * which of the two IDs a caller gets.
     */
    public static int login_input_bg = 0x7f0500b0;
    public static int login_progress_ring_primary = 0x7f0500b1;
    public static int login_progress_ring_spin_end = 0x7f0500b2;
    public static int login_tag_bg = 0x7f0500b3;
    public static int login_text = 0x7f0500b4;
    public static int login_text_hint = 0x7f0500b5;
    public static int login_text_secondary = 0x7f0500b6;
    /**
     * IDs are not contiguous: login_text_secondary is 0x7f0500b6 and main_color is 0x7f050206, a
     * step of 0x150, so no ID can be computed by adding an offset to another.
     */
    public static int main_color = 0x7f050206;
    public static int main_text_color = 0x7f050207;
    public static int privacyHighTextColor = 0x7f0502f2;
    public static int privacyTextColor = 0x7f0502f3;
    public static int scan_login_permission_switch_thumb = 0x7f0502f6;
    public static int scan_login_permission_switch_track = 0x7f0502f7;
    /**
     * splash_background also exists in R$drawable as 0x7f070219, a separate ID despite the shared
     * name.
     */
    public static int splash_background = 0x7f0502fc;
    public static int transparent = 0x7f05030b;
    public static int white = 0x7f050329;

    private R$color() {
    }
}
