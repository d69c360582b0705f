/*
 * Assigns an integer ID to every drawable resource name, so code can refer to an image or shape
 * through a field instead of a string. All values share the 0x7f07 prefix and increase along the
 * alphabetical list of names, so a value with other leading bytes did not come from this class.
 * The class holds no state beyond these fields, and its private constructor keeps it from being
 * instantiated, so each use is a plain static read.
 */
package net.belvonix.zuhaobang;

public final class R$drawable {
    /**
     * Each field is public and static but not final, so any code may assign it and every later
     * read sees the new value; for the same reason a field cannot appear as a case label in a
     * switch.
     */
    public static int account_launch_bg_loading_dialog = 0x7f070077;
    public static int bg_account_normal_after_sale_disabled = 0x7f070088;
    public static int bg_app_theme_60dp = 0x7f070089;
    public static int bg_app_theme_gradient_60dp = 0x7f07008a;
    public static int bg_bottom_sheet = 0x7f07008b;
    public static int bg_btn_gradient_orange = 0x7f07008c;
    public static int bg_circle_gray = 0x7f07008d;
    public static int bg_dialog_app_update = 0x7f07008e;
    public static int bg_dialog_app_update_version = 0x7f07008f;
    public static int bg_ebf5ff_trans_80_12dp = 0x7f070090;
    public static int bg_f7f7f7_4dp = 0x7f070091;
    public static int bg_f7f7f7_6dp = 0x7f070092;
    public static int bg_f7f7f7_8dp = 0x7f070093;
    public static int bg_f7f7f7_trans_34_4dp = 0x7f070094;
    public static int bg_feeae6_24dp = 0x7f070095;
    /**
     * bg_ff4603_20p and bg_trans_ff4603_20p differ only by the trans part and carry 0x7f070096 and
     * 0x7f0700c2, so each must be named exactly.
     */
    public static int bg_ff4603_20p = 0x7f070096;
    public static int bg_ffeede_8dp = 0x7f070097;
    public static int bg_fffaf5_4dp_border_ff6b00 = 0x7f070098;
    public static int bg_fffaf5_6dp = 0x7f070099;
    public static int bg_float_account_normal_card = 0x7f07009a;
    public static int bg_float_order_remain_tip = 0x7f07009b;
    public static int bg_item_renew_gold_coin = 0x7f07009c;
    public static int bg_login_float_card = 0x7f07009d;
    public static int bg_login_float_error_card = 0x7f07009e;
    public static int bg_login_float_icon_circle = 0x7f07009f;
    public static int bg_login_float_success_card = 0x7f0700a0;
    public static int bg_login_key = 0x7f0700a1;
    public static int bg_login_teach_v2 = 0x7f0700a2;
    public static int bg_login_top_ipad = 0x7f0700a3;
    public static int bg_logintop = 0x7f0700a4;
    public static int bg_pad_login = 0x7f0700a5;
    public static int bg_renew = 0x7f0700a6;
    public static int bg_renew_btn_outline = 0x7f0700a7;
    public static int bg_renew_btn_solid = 0x7f0700a8;
    public static int bg_renew_check_on = 0x7f0700a9;
    public static int bg_renew_countdown_capsule = 0x7f0700aa;
    public static int bg_renew_coupon_dash = 0x7f0700ab;
    public static int bg_renew_coupon_mask = 0x7f0700ac;
    public static int bg_renew_crystal_dot = 0x7f0700ad;
    public static int bg_renew_game_area = 0x7f0700ae;
    public static int bg_renew_package_bottom_pay = 0x7f0700af;
    /**
     * The renewal package card comes in pieces: top has selected and unselected, mid and stroke
     * add a day variant, and bottom has plain and selected instead. Each piece and state is its
     * own ID, so a view changing state must swap every matching field, not only one.
     */
    public static int bg_renew_pkg_bottom_plain = 0x7f0700b0;
    public static int bg_renew_pkg_bottom_selected = 0x7f0700b1;
    public static int bg_renew_pkg_card_stroke_day = 0x7f0700b2;
    public static int bg_renew_pkg_card_stroke_selected = 0x7f0700b3;
    public static int bg_renew_pkg_card_stroke_unselected = 0x7f0700b4;
    public static int bg_renew_pkg_mid_day = 0x7f0700b5;
    public static int bg_renew_pkg_mid_selected = 0x7f0700b6;
    public static int bg_renew_pkg_mid_unselected = 0x7f0700b7;
    public static int bg_renew_pkg_top_selected = 0x7f0700b8;
    public static int bg_renew_pkg_top_unselected = 0x7f0700b9;
    /**
     * The promo pair is separate from the package pieces above; selected is 0x7f0700ba and
     * unselected 0x7f0700bb.
     */
    public static int bg_renew_promo_selected = 0x7f0700ba;
    public static int bg_renew_promo_unselected = 0x7f0700bb;
    public static int bg_renew_stepper_btn = 0x7f0700bc;
    public static int bg_renew_toast = 0x7f0700bd;
    public static int bg_scan_login_permission = 0x7f0700be;
    public static int bg_scan_login_permission_sheet = 0x7f0700bf;
    /**
     * bg_scan_login_permisson_dialog must be spelled exactly as declared; it differs by one letter
     * from bg_scan_login_permission, so copying the neighbour's name refers to a different ID.
     */
    public static int bg_scan_login_permisson_dialog = 0x7f0700c0;
    public static int bg_tag_orange = 0x7f0700c1;
    public static int bg_trans_ff4603_20p = 0x7f0700c2;
    public static int bg_transparent_border_white_60dp = 0x7f0700c3;
    public static int bg_white_12dp = 0x7f0700c4;
    public static int bg_white_16dp = 0x7f0700c5;
    public static int bg_white_8dp = 0x7f0700c6;
    public static int bg_white_top_rounded = 0x7f0700c7;
    /**
     * btn, btn_cancel and their normal and pressed forms are all separate IDs. Neighbours are not
     * always one apart: btn_cancel_pressed is 0x7f0700cb and btn_normal is 0x7f0700d0, a gap of
     * five.
     */
    public static int btn = 0x7f0700c8;
    public static int btn_cancel = 0x7f0700c9;
    public static int btn_cancel_normal = 0x7f0700ca;
    public static int btn_cancel_pressed = 0x7f0700cb;
    public static int btn_normal = 0x7f0700d0;
    public static int btn_pressed = 0x7f0700d1;
    public static int button_agree_bg = 0x7f0700d6;
    public static int button_cancel_bg = 0x7f0700d7;
    public static int button_login = 0x7f0700d8;
    public static int cloud_bg_tips = 0x7f0700d9;
    public static int cloud_btn_blue = 0x7f0700da;
    public static int cloud_btn_cut = 0x7f0700db;
    public static int cloud_btn_giveup = 0x7f0700dc;
    public static int cloud_btn_login = 0x7f0700dd;
    public static int cloud_tips_line = 0x7f0700de;
    public static int cloud_tips_qq = 0x7f0700df;
    public static int dialog_agree_btn_bg = 0x7f0700fa;
    public static int dialog_background = 0x7f0700fb;
    public static int dialog_close_btn_bg = 0x7f0700fc;
    public static int dialog_disagree_btn_bg = 0x7f0700fd;
    public static int dialog_main_bg = 0x7f0700fe;
    public static int dialog_top_gradient_bg = 0x7f0700ff;
    public static int dialog_update_bg = 0x7f070100;
    public static int float_alertwindow_bg = 0x7f070101;
    public static int float_bg_face = 0x7f070102;
    public static int float_bg_guid = 0x7f070103;
    /**
     * The float_bg_teach fields take a step number and a suffix, and not every suffix exists at
     * every step: teach1 has seven, teach2 has four and teach3 only cf and hy. Code that forms a
     * name from a step and a suffix can only reach the combinations declared here.
     */
    public static int float_bg_teach1_cf = 0x7f070104;
    public static int float_bg_teach1_fc = 0x7f070105;
    public static int float_bg_teach1_hp = 0x7f070106;
    public static int float_bg_teach1_hy = 0x7f070107;
    public static int float_bg_teach1_lol = 0x7f070108;
    public static int float_bg_teach1_sjz = 0x7f070109;
    public static int float_bg_teach1_wz = 0x7f07010a;
    public static int float_bg_teach2_cf = 0x7f07010b;
    public static int float_bg_teach2_fc = 0x7f07010c;
    public static int float_bg_teach2_hy = 0x7f07010d;
    public static int float_bg_teach2_lol = 0x7f07010e;
    public static int float_bg_teach3_cf = 0x7f07010f;
    public static int float_bg_teach3_hy = 0x7f070110;
    public static int float_bg_teach_scan = 0x7f070111;
    public static int float_btn_close_circle = 0x7f070112;
    public static int float_btn_close_guide = 0x7f070113;
    public static int float_btn_face = 0x7f070114;
    public static int float_btn_help = 0x7f070115;
    public static int float_btn_know = 0x7f070116;
    public static int float_btn_next = 0x7f070117;
    public static int float_btn_notips = 0x7f070118;
    public static int float_btn_ok = 0x7f070119;
    public static int float_btn_pre = 0x7f07011a;
    public static int float_btn_scan = 0x7f07011b;
    public static int ic_app_update_close = 0x7f07011e;
    /**
     * ic_back (0x7f070120) and icon_back (0x7f070158) are distinct resources; the ic and icon
     * prefixes never share an ID.
     */
    public static int ic_back = 0x7f070120;
    public static int ic_close = 0x7f070123;
    /**
     * The ic_float_img fields are separate from the ic_text_float and text_float fields below,
     * even where the rest of the name matches, as with account_normal.
     */
    public static int ic_float_img_account_exception = 0x7f070124;
    public static int ic_float_img_account_normal = 0x7f070125;
    public static int ic_float_img_environment_error = 0x7f070126;
    public static int ic_float_img_login_exception = 0x7f070127;
    public static int ic_float_img_login_fail = 0x7f070128;
    public static int ic_float_img_login_rocket = 0x7f070129;
    public static int ic_float_login_adsorption = 0x7f07012a;
    public static int ic_float_login_arrow_right_white = 0x7f07012b;
    public static int ic_float_login_click_me_login = 0x7f07012c;
    public static int ic_float_login_close = 0x7f07012d;
    /**
     * The ic_float_login icons cover several login steps, each under its own ID; picking one by
     * name means choosing the matching field here.
     */
    public static int ic_float_login_environment_detection = 0x7f07012e;
    public static int ic_float_login_environment_error = 0x7f07012f;
    public static int ic_float_login_exception_diagnosing = 0x7f070130;
    public static int ic_float_login_logging_in = 0x7f070131;
    public static int ic_float_login_login_fail = 0x7f070132;
    public static int ic_float_login_login_success = 0x7f070133;
    public static int ic_float_login_qrcode_identifying = 0x7f070134;
    public static int ic_float_login_trapezoid = 0x7f070135;
    public static int ic_float_order_remain_close = 0x7f070136;
    public static int ic_launcher = 0x7f070138;
    public static int ic_launcher_background = 0x7f070139;
    public static int ic_lock = 0x7f07013a;
    public static int ic_login_recover_account = 0x7f07013b;
    public static int ic_password_clear = 0x7f070143;
    public static int ic_password_hide = 0x7f070144;
    /**
     * ic_password_login is 0x7f070145 while icon_password_login is 0x7f070166, so the prefix alone
     * selects between the two.
     */
    public static int ic_password_login = 0x7f070145;
    public static int ic_password_show = 0x7f070146;
    public static int ic_permission_list_floatwindow = 0x7f070147;
    public static int ic_renew_arrow_right = 0x7f070148;
    public static int ic_renew_coupon = 0x7f070149;
    public static int ic_renew_item_gold_coin = 0x7f07014a;
    public static int ic_renew_switch_vip_packages = 0x7f07014b;
    public static int ic_screenshot_icon = 0x7f07014c;
    public static int ic_shield = 0x7f07014e;
    public static int ic_splash_brand = 0x7f07014f;
    public static int ic_splash_logo = 0x7f070150;
    public static int ic_splash_slogan = 0x7f070151;
    /**
     * ic_switch_close and ic_switch_open are a pair; a toggle that shows one must be given the
     * other's ID to change.
     */
    public static int ic_switch_close = 0x7f070152;
    public static int ic_switch_open = 0x7f070153;
    public static int ic_text_float_account_exception = 0x7f070154;
    public static int ic_text_float_account_normal = 0x7f070155;
    public static int ic_text_float_login_exception = 0x7f070156;
    public static int ic_text_float_submit_salt = 0x7f070157;
    public static int icon_back = 0x7f070158;
    public static int icon_bg_login = 0x7f07015a;
    public static int icon_clear = 0x7f07015b;
    public static int icon_code = 0x7f07015c;
    public static int icon_code_login = 0x7f07015d;
    public static int icon_codeed = 0x7f07015e;
    public static int icon_diglog_bg = 0x7f070161;
    public static int icon_hide = 0x7f070162;
    /**
     * icon_logn_phone, icon_ongkey_bg and icon_onkeyed are used exactly as they stand; a corrected
     * spelling would not match any field.
     */
    public static int icon_logn_phone = 0x7f070163;
    public static int icon_ongkey_bg = 0x7f070164;
    public static int icon_onkeyed = 0x7f070165;
    public static int icon_password_login = 0x7f070166;
    public static int icon_passworded = 0x7f070167;
    public static int icon_scan_login_permission_dialog_text_open_permission = 0x7f070168;
    public static int icon_scan_login_permission_dialog_top = 0x7f070169;
    /**
     * icon_visible pairs with icon_hide at 0x7f070162, separate from ic_password_show and
     * ic_password_hide above.
     */
    public static int icon_visible = 0x7f07016a;
    public static int img_login_rabbit = 0x7f07016b;
    public static int layer_progress_first_drawable = 0x7f07016c;
    public static int login_bg = 0x7f07016d;
    /**
     * login_btn (0x7f07016e) and button_login (0x7f0700d8) are different resources, and
     * login_btn_disabled_bg is a third ID, not a state of either.
     */
    public static int login_btn = 0x7f07016e;
    public static int login_btn_disabled_bg = 0x7f07016f;
    public static int login_code_icon = 0x7f070170;
    /**
     * login_input_bg also appears in R$color as 0x7f0500b0; the class chosen decides which ID is
     * used.
     */
    public static int login_input_bg = 0x7f070171;
    public static int login_phone_icon = 0x7f070172;
    public static int login_return_key = 0x7f070173;
    public static int login_select_icon = 0x7f070174;
    public static int login_top_gradient_bg = 0x7f070175;
    public static int main_nonet_button = 0x7f070181;
    public static int main_nonet_img = 0x7f070182;
    /**
     * out_click, out_disable and out_nor are three separate IDs, one per name.
     */
    public static int out_click = 0x7f0701bf;
    public static int out_disable = 0x7f0701c0;
    public static int out_nor = 0x7f0701c1;
    /**
     * radio_check and radio_uncheck are adjacent IDs, 0x7f070212 and 0x7f070213.
     */
    public static int radio_check = 0x7f070212;
    public static int radio_uncheck = 0x7f070213;
    public static int radius_23_soild_f9f9f9 = 0x7f070214;
    public static int radius_23_soild_ff8232 = 0x7f070215;
    public static int screen = 0x7f070216;
    public static int shape_cricle_bg_corner = 0x7f070217;
    public static int shape_dialog_loading_bg = 0x7f070218;
    /**
     * splash_background here is 0x7f070219, distinct from R$color.splash_background at 0x7f0502fc.
     */
    public static int splash_background = 0x7f070219;
    public static int text_float_account_exception = 0x7f07021b;
    public static int text_float_account_normal = 0x7f07021c;
    public static int text_float_account_normal_no_after_sale = 0x7f07021d;
    public static int text_float_exception_diagnosing = 0x7f07021e;
    public static int text_float_login_exception = 0x7f07021f;
    public static int text_float_login_trapezoid_qq = 0x7f070220;
    public static int text_float_login_trapezoid_wx = 0x7f070221;
    public static int text_float_submit_after_sale = 0x7f070222;
    /**
     * The last two IDs jump from text_float_submit_after_sale at 0x7f070222 to 0x7f070247, a gap
     * of 0x25, another case where neighbouring fields are not one apart.
     */
    public static int v_renew_dividing_line = 0x7f070247;
    public static int wechat_btn = 0x7f070248;

    private R$drawable() {
    }
}
