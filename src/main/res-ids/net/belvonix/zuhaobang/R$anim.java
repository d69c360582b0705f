/*
 * Holds integer IDs for six animation resources, each a public static field that callers read by
 * name.
 */
package net.belvonix.zuhaobang;

public final class R$anim {
    public static int shake_horizontal = 0x7f010037;
    public static int slide_in_left = 0x7f010038;
    public static int slide_in_right = 0x7f010039;
    public static int slide_out_left = 0x7f01003a;
    public static int slide_out_right = 0x7f01003b;
    public static int stay = 0x7f01003c;

    private R$anim() {
    }
}
