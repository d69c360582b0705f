package net.belvonix.zuhaobang.order

import android.graphics.Bitmap
import android.media.Image

/** Turns an RGBA_8888 frame of an ImageReader into a bitmap of the frame's size. */
object ImageToBitmapConverter {

    /** Null when the frame has no pixel plane. */
    @JvmStatic
    fun convert(image: Image): Bitmap? {
        val plane = image.planes.firstOrNull() ?: return null
        val width = image.width
        val height = image.height
        // Rows may be padded past width * pixelStride: draw the padded rows, then crop.
        val rowPixels = plane.rowStride / plane.pixelStride
        val padded = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888)
        padded.copyPixelsFromBuffer(plane.buffer.rewind())
        if (rowPixels == width) {
            return padded
        }
        val bitmap = Bitmap.createBitmap(padded, 0, 0, width, height)
        padded.recycle()
        return bitmap
    }
}
