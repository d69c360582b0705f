/*
 * Text view that counts down from a given duration, showing the remaining time each second and
 * recording it in remainingTime. Callbacks keyed by a millisecond threshold fire once each when
 * the remaining time drops to or below their key. onCompleteCallback runs at the end, but only if
 * it was assigned. startTimer replaces any running countdown and clears pending thresholds, while
 * stopTimer only cancels.
 */
package net.belvonix.zuhaobang.hmy

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.concurrent.ConcurrentHashMap
import util.toClockText
import callback.ClickCallback
import callback.SelectCallback

class TimerTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    var remainingTime: Long = 0
        private set

    private var timer: CountDownTimer? = null
    lateinit var onCompleteCallback: ClickCallback
    private val callbacks = ConcurrentHashMap<Long, SelectCallback>()

    fun startTimer(duration: Long) {
        timer?.cancel() // 重置之前的计时器

        callbacks.clear()
        timer = object : CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingTime = millisUntilFinished
                this@TimerTextView.text = millisUntilFinished.toClockText()
                // An eight-character clock whose hours are 00 loses that prefix, e.g. 00:05:30
                // becomes 05:30.
                if (this@TimerTextView.text.length == 8 && this@TimerTextView.text.startsWith("00:")) {
                    this@TimerTextView.text = this@TimerTextView.text.substring(3 until this@TimerTextView.text.length)
                }

                // 检查并执行所有相关的回调
                for (entry in callbacks) {
                    // Each entry is removed after firing, which ConcurrentHashMap permits during
                    // iteration, so a threshold never fires twice.
                    if (millisUntilFinished <= entry.key) {
                        entry.value.invoke(millisUntilFinished)
                        callbacks.remove(entry.key) // 执行后移除回调
                    }
                }
            }

            override fun onFinish() {
                this@TimerTextView.text = "00:00:00"
                if (this@TimerTextView::onCompleteCallback.isInitialized) {
                    this@TimerTextView.onCompleteCallback.invoke()
                }

            }
        }
        timer?.start()

    }

    fun stopTimer() {
        timer?.cancel()
    }
}
