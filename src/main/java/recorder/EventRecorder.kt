package recorder

import android.util.Log

/** Logs the steps of a flow as they happen, each with its time. */
class EventRecorder private constructor() {

    fun record(event: String) {
        Log.i("EventRecorder", "${System.currentTimeMillis()} $event")
    }

    companion object {
        private val instance = EventRecorder()

        @JvmStatic
        fun getInstance(): EventRecorder = instance
    }
}
