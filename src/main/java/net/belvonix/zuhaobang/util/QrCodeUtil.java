/*
 * Decodes QR text from a bitmap synchronously, returning an empty string for a null bitmap or when
 * decoding throws.
 */
package net.belvonix.zuhaobang.util;

import android.graphics.Bitmap;

public abstract class QrCodeUtil {

    public static String decodeQrCode(Bitmap bitmap){
        if(bitmap==null){
            return "";
        }
        try {
            return cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
