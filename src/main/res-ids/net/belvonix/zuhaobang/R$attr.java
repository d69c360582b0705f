/*
 * Maps each custom attribute name to an integer ID, all starting with 0x7f03. The class has only
 * static fields and a private constructor, so it is read by name and never instantiated. The
 * fields are not final, so they are not compile-time constants and cannot serve as switch case
 * labels.
 */
package net.belvonix.zuhaobang;

public final class R$attr {
    public static int circleBgColor = 0x7f0300b9;
    public static int circleEndColor = 0x7f0300bc;
    public static int circleIsGradient = 0x7f0300bd;
    public static int circleProgressColor = 0x7f0300be;
    public static int circleRadius = 0x7f0300bf;
    public static int circleStartColor = 0x7f0300c0;
    public static int loginFloatState = 0x7f030297;
    public static int loginFloatSubtitle = 0x7f030298;
    public static int loginFloatTitle = 0x7f030299;
    /**
     * The progressCircle fields repeat the circle suffixes from BgColor to StartColor, yet every
     * ID differs, for example circleRadius 0x7f0300bf against progressCircleRadius 0x7f03036f, so
     * each family must be read through its own field.
     */
    public static int progressCircleBgColor = 0x7f03036b;
    public static int progressCircleEndColor = 0x7f03036c;
    public static int progressCircleIsGradient = 0x7f03036d;
    public static int progressCircleProgressColor = 0x7f03036e;
    public static int progressCircleRadius = 0x7f03036f;
    public static int progressCircleStartColor = 0x7f030370;
    public static int rectIsShow = 0x7f0303a2;
    public static int ringBackgroundColor = 0x7f0303aa;
    public static int ringEdgeInset = 0x7f0303ab;
    public static int ringProgressColor = 0x7f0303ac;
    public static int ringSpinEndColor = 0x7f0303ad;
    public static int ringSpinStartColor = 0x7f0303ae;
    public static int ringSpinSweepAngle = 0x7f0303af;
    public static int ringStrokeWidth = 0x7f0303b0;
    public static int ringTextBold = 0x7f0303b1;
    public static int ringTextColor = 0x7f0303b2;
    public static int ringTextSize = 0x7f0303b3;

    private R$attr() {
    }
}
