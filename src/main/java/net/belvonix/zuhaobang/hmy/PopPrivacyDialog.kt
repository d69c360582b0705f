/*
 * Shows a centered privacy dialog whose description is a SpannableString, so clickable spans
 * embedded in it can handle taps. Confirm runs callBack, while cancel and close both run
 * cancelCallback, and each of these paths also dismisses the dialog. show attaches it with
 * back-press and outside-touch dismissal turned off, so only the buttons close it.
 */
package net.belvonix.zuhaobang.hmy

import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import app.popup.PopupDefaults
import com.lxj.xpopup.core.CenterPopupView
import net.belvonix.zuhaobang.R

class PopPrivacyDialog(
    context: Context,
    val title: String?,
    val desc: SpannableString,
    val okText: String?,
    val cancelText: String?,
    val callBack: Runnable?,
    val cancelCallback: Runnable?
) : CenterPopupView(context) {
    private lateinit var descView: TextView
    private lateinit var okBtnView: TextView
    private lateinit var cancelBtn: TextView
    private lateinit var titleView: TextView


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_common
    }


    override fun onCreate() {
        super.onCreate()
        this.descView = findViewById<TextView>(R.id.desc)
        this.okBtnView = findViewById<TextView>(R.id.okBtn)
        this.cancelBtn = findViewById<TextView>(R.id.cancelBtn)
        this.titleView = findViewById<TextView>(R.id.title)
        // The spannable buffer plus LinkMovementMethod make ClickableSpans in desc react to taps,
        // and the transparent highlight color hides the pressed-link background.
        descView.setText(this.desc, TextView.BufferType.SPANNABLE)
        descView.movementMethod = LinkMovementMethod.getInstance()
        descView.highlightColor = context.getColor(R.color.transparent)
        val closeBtn = findViewById<View>(R.id.closeBtn)
        // Null or empty title and ok text fall back to fixed labels, and an empty cancelText hides
        // the cancel button.
        this.titleView.text = if (TextUtils.isEmpty(this.title)) "温馨提示" else this.title
        this.okBtnView.text = if (TextUtils.isEmpty(this.okText)) "确定" else this.okText
        this.cancelBtn.text = if (TextUtils.isEmpty(this.cancelText)) "取消" else this.cancelText
        this.cancelBtn.visibility = if (TextUtils.isEmpty(this.cancelText)) GONE else VISIBLE


        // Here dismiss() runs before the callback, while the close button runs the callback first.
        this.okBtnView.setOnClickListener {
            dismiss()
            this.callBack?.run()
        }
        this.cancelBtn.setOnClickListener {
            dismiss()
            this.cancelCallback?.run()
        }
        // closeBtn may be absent from the layout, hence the safe call; its handler runs
        // cancelCallback even when the cancel button is hidden.
        closeBtn?.setOnClickListener {
            this.cancelCallback?.run()
            dismiss()
        }
    }

    fun show(): PopPrivacyDialog {
        return PopupDefaults.PopupBuilder(context)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .hasShadowBg(false)
            .autoOpenSoftInput(false)
            .applyTo(this)
            .I() as PopPrivacyDialog
    }
}
