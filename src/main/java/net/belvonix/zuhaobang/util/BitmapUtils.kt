/*
 * Scales bitmaps down to fit a bounding box while keeping their aspect ratio, and can free the
 * source afterwards.
 */
package net.belvonix.zuhaobang.util

import android.graphics.Bitmap
import android.graphics.Matrix
import kotlin.math.min

object BitmapUtils {

    /**
     * 按比例压缩 [src]
     *
     * @param maxWidth 压缩后的最大宽度
     * @param maxHeight 压缩后的最大高度
     * @param recycle [src] 压缩完成后是否回收他
     */
    fun shrinkBitmap(src: Bitmap, maxWidth: Int, maxHeight: Int, recycle: Boolean): Bitmap {
        val srcWidth = src.width
        val srcHeight = src.height
        // Bitmaps that already fit are returned as they are, and the source is then not recycled
        // even when recycle is true.
        if (srcWidth <= maxWidth && srcHeight <= maxHeight) {
            return src
        }
        // The smaller ratio wins so both sides fit; for example, 2000x1000 into 1000x1000 gives
        // min(0.5, 1.0) = 0.5, which yields 1000x500.
        val scale = min(maxWidth / srcWidth.toFloat(), maxHeight / srcHeight.toFloat())

        val matrix = Matrix()
        matrix.postScale(scale, scale)
        val dest = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true)
        // The check against dest avoids recycling the bitmap that is about to be returned.
        if (recycle && !src.isRecycled && dest != src) {
            src.recycle()
        }
        return dest
    }
}
