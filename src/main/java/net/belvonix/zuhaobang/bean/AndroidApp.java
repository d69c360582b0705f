/*
 * Holds one app record in one-letter public fields; @Keep stops code shrinking from removing or
 * renaming them.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

@Keep
public class AndroidApp {

    public String n;
    public String p;
    public String v;
    public String s;
    public Boolean i;
    public Long z;

    /**
     * Takes p before n, the reverse of the six-argument constructor. v, i and z stay null here.
     */
    public AndroidApp(String p, String n, String s) {
        this.n = n;
        this.p = p;
        this.s = s;
    }

    public AndroidApp(String n, String p, String v, String s, Boolean i, Long z) {
        this.n = n;
        this.p = p;
        this.v = v;
        this.s = s;
        this.i = i;
        this.z = z;
    }
}
