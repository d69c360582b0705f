/*
 * Stand-in for BGAQRCode's zxing scanner view (cn.bingoogolapple.qrcode, not served), the class
 * that the scan layout names: the scanner view of QRCodeView, which reads with the zxing core.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
