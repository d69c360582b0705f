/*
 * Shows a centered confirmation dialog with a title, a description and up to two buttons, each of
 * which can open a route and run a callback before closing. Once onCreate has set up the views,
 * two optional CountDownTimers can run. One rewrites the description every second with a
 * highlighted clock. The other counts down on the cancel button and, when it ends, takes the same
 * path as a cancel click. The dismiss override stops both timers, so every closing path ends them,
 * and show attaches the dialog with back-press and outside-touch dismissal turned off.
 */
package net.belvonix.zuhaobang.hmy

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.popup.PopupDefaults
import app.push.message.UrlRouter
import com.lxj.xpopup.core.CenterPopupView
import util.highlightText
import util.toClockText
import util.toCountdownText
import net.belvonix.zuhaobang.R

class PopDialog @JvmOverloads constructor(
    context: Context,
    val title: String? = "",
    val desc: String?,
    val okText: String? = "确定",
    val cancelText: String? = "",
    val autoExitTime: Long? = 0,
    val time: Long? = 0,
    val confirmRouter: String? = "",
    val cancelRouter: String? = "",
    val callBack: Runnable?,
    val cancelCallback: Runnable?,
    val closeJustDismiss: Boolean = false
) : CenterPopupView(context) {
    private lateinit var descView: TextView
    private lateinit var okBtnView: TextView
    private lateinit var cancelBtn: TextView
    private lateinit var titleView: TextView
    private var descCountdown: CountDownTimer? = null
    private var cancelCountdown: CountDownTimer? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_common
    }


    override fun onCreate() {
        super.onCreate()
        this.descView = findViewById<TextView>(R.id.desc)
        this.okBtnView = findViewById<TextView>(R.id.okBtn)
        this.cancelBtn = findViewById<TextView>(R.id.cancelBtn)
        this.titleView = findViewById<TextView>(R.id.title)
        val closeBtn = findViewById<View>(R.id.closeBtn)
        this.descView.text = this.desc
        // Null or empty title and ok text fall back to fixed labels, and an empty cancelText hides
        // the cancel button, though an auto-exit countdown can still take the cancel path.
        this.titleView.text = if (TextUtils.isEmpty(this.title)) "温馨提示" else this.title
        this.okBtnView.text = if (TextUtils.isEmpty(this.okText)) "确定" else this.okText
        this.cancelBtn.text = if (TextUtils.isEmpty(this.cancelText)) "取消" else this.cancelText
        this.cancelBtn.visibility = if (TextUtils.isEmpty(this.cancelText)) GONE else VISIBLE


        // The auto-exit countdown is stopped first so it cannot fire the cancel path while the
        // confirm path runs.
        this.okBtnView.setOnClickListener {
            this.cancelCountdown?.cancel()
            if (!TextUtils.isEmpty(this.confirmRouter)) {
                UrlRouter.openRoute(this.confirmRouter!!)
            }
            this.callBack?.run()
            dismiss()
        }
        this.cancelBtn.setOnClickListener {
            if (!TextUtils.isEmpty(this.cancelRouter)) {
                UrlRouter.openRoute(this.cancelRouter!!)
            }
            this.cancelCallback?.run()
            dismiss()
        }

        // closeBtn may be absent from the layout, hence the safe call; with closeJustDismiss set,
        // the close button only dismisses and skips cancelRouter and cancelCallback.
        closeBtn?.setOnClickListener {
            if (!this.closeJustDismiss) {
                if (!TextUtils.isEmpty(this.cancelRouter)) {
                    UrlRouter.openRoute(this.cancelRouter!!)

                }
                this.cancelCallback?.run()
            }
            dismiss()
        }

        this.startCancelCountdown()

        this.startDescCountdown()
    }

    private fun startDescCountdown() {
        this.descCountdown?.cancel()
        // A null, zero or negative time leaves the description as the static text set in onCreate.
        if ((this.time ?: 0) <= 0) {
            return
        }
        this.descCountdown = object : CountDownTimer(this.time!!, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val countdownTime = millisUntilFinished.toClockText()
                // desc serves as a format pattern, so it needs a placeholder for the clock text,
                // and that text is then colored orange.
                val text = String.format(desc ?: "", countdownTime)
                val changeColor =
                    highlightText(text, countdownTime, ContextCompat.getColor(context, R.color.color_orange))
                descView.text = changeColor
            }

            override fun onFinish() {

            }

        }

        this.descCountdown?.start()
    }

    private fun startCancelCountdown() {
        this.cancelCountdown?.cancel()
        if ((this.autoExitTime ?: 0) <= 0) {
            return
        }
        this.cancelCountdown = object : CountDownTimer(this.autoExitTime!!, 1000) {
            override fun onTick(leftTime: Long) {
                // One second is added before formatting, e.g. 2500 ms left is formatted from 3500
                // ms; cancelText serves as the format pattern.
                val countdownTime = (leftTime + 1000).toCountdownText()
                val text = String.format(cancelText ?: "", countdownTime)
                cancelBtn.text = text
            }

            // When the auto-exit time runs out, the dialog behaves as if the cancel button were
            // pressed.
            override fun onFinish() {
                if (!TextUtils.isEmpty(cancelRouter)) {
                    UrlRouter.openRoute(cancelRouter!!)
                }
                cancelCallback?.run()
                dismiss()
            }

        }


        this.cancelCountdown?.start()
    }

    // Any dismissal stops both countdowns, so a closed dialog never takes the cancel path again.
    override fun dismiss() {
        this.cancelCountdown?.cancel()
        this.descCountdown?.cancel()
        super.dismiss()
    }

    fun show(): PopDialog {
        return PopupDefaults.PopupBuilder(context)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .hasShadowBg(false)
            .autoOpenSoftInput(false)
            .applyTo(this)
            .I() as PopDialog
    }
}
