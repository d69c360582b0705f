@file:JvmName("Ocr")

package net.belvonix.zuhaobang

import android.graphics.Bitmap
import kotlinx.coroutines.runBlocking
import net.belvonix.zuhaobang.util.LocalOcrManager

/** LocalOcrManager.recognizeText as Kotlin sees it (Java can't call a function that returns a Result). */
fun read(bitmap: Bitmap): String = runBlocking { LocalOcrManager.recognizeText(bitmap).toString() }
