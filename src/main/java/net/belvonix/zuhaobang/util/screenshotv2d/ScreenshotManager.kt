package net.belvonix.zuhaobang.util.screenshotv2d

import java.util.concurrent.atomic.AtomicBoolean

/** The state of screen capture, shared by the requester, the consent page and the hold service. */
object ScreenshotManager {
    /** Consent was given and the hold service keeps the capture open. */
    val ready = AtomicBoolean(false)

    /** A capture is under way. */
    val started = AtomicBoolean(false)

    /** Who gets the next capture. */
    @Volatile
    var callback: ScreenshotCallback? = null

    /** Who waits for consent. */
    @Volatile
    var preparedListener: ScreenshotPreparedListener? = null

    /** Forgets everything: no consent, no capture, nobody waiting. */
    fun gcAll() {
        ready.set(false)
        started.set(false)
        callback = null
        preparedListener = null
    }
}
