/*
 * Wraps one ML Kit Chinese text recognizer in a process-wide singleton. initialize must succeed
 * first, or recognizeText returns a failure Result. Each recognition call waits its turn on a
 * mutex, runs on the Default dispatcher and suspends until the ML Kit Task finishes.
 */
package net.belvonix.zuhaobang.util

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object LocalOcrManager {
    private val mutex = Mutex()
    /**
     * Volatile so that isReady and recognizeText on other threads see the flag set by initialize.
     */
    @Volatile private var ready = false
    private var client: TextRecognizer? = null

    // Suspends until the task succeeds, fails or is canceled.
    private suspend fun <T> Task<T>.awaitTask(): T = suspendCancellableCoroutine { cont ->
        addOnSuccessListener { cont.resume(it) }
        addOnFailureListener { cont.resumeWithException(it) }
        // A canceled task cancels the coroutine, which reaches recognizeText as a
        // CancellationException.
        addOnCanceledListener { cont.cancel() }
    }

    fun initialize(context: Context, onReady: () -> Unit, onFail: (Throwable) -> Unit) {
        // Later calls report ready at once and do not build a second client.
        if (ready) { onReady(); return }
        try {
            if (client == null) {
                client = TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
            }
            ready = true
            onReady()
        } catch (t: Throwable) {
            ready = false
            onFail(t)
        }
    }

    /**
     * Concurrent callers queue on the mutex, so only one bitmap is processed at a time.
     */
    suspend fun recognizeText(bitmap: Bitmap): Result<String> = mutex.withLock {
        withContext(Dispatchers.Default) {
            if (!ready) return@withContext Result.failure(IllegalStateException("OCR not ready"))
            val recognizer = client ?: return@withContext Result.failure(IllegalStateException("OCR client null"))
            try {
                // Rotation 0 means the bitmap is read as already upright.
                val input = InputImage.fromBitmap(bitmap, 0)
                val visionText: Text = recognizer.process(input).awaitTask()
                val result = visionText.text
                // Text made only of whitespace becomes an empty success string.
                val trimmed = result.trim()
                Result.success(trimmed)
            } catch (t: Throwable) {
                // Because this catches every Throwable, cancellation also comes back as a failure
                // Result instead of propagating.
                Result.failure(t)
            }
        }
    }

    fun isReady(): Boolean = ready
}
