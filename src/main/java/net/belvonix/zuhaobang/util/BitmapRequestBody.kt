/*
 * Streams a Bitmap as an OkHttp request body, compressing it in the given format and declaring a
 * matching image MIME type.
 */
package net.belvonix.zuhaobang.util

import android.graphics.Bitmap
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

class BitmapRequestBody(
    private val bitmap: Bitmap,
    private val format: Bitmap.CompressFormat
) : RequestBody() {

    override fun contentType(): MediaType? {
        val mimeType = when (format) {
            Bitmap.CompressFormat.PNG -> "image/png"
            Bitmap.CompressFormat.WEBP -> "image/webp"
            else -> "image/jpeg"
        }
        return mimeType.toMediaTypeOrNull()
    }

    override fun writeTo(sink: BufferedSink) {
        // Compresses at quality 80 straight into the sink's stream, so no encoded copy is buffered
        // and the body length is not known in advance.
        bitmap.compress(format, 80, sink.outputStream())
    }
}
