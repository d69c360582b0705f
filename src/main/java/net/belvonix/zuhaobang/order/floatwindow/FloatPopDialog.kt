/*
 * Shows a full-screen tips dialog as an EasyFloat floating window. init inflates the layout and
 * fills in the title and content. show() attaches the view with tag "FloatPopDialog", and onClick
 * dismisses it by that same tag.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import net.belvonix.zuhaobang.R

class FloatPopDialog(
    context: Context, attrs: AttributeSet?, title: String, content: String
) : FrameLayout(context, attrs), View.OnClickListener {
    private var titleText: TextView? = null
    private var contentText: TextView? = null
    private var okButton: Button? = null
    private var onConfirm: (() -> Unit)? = null

    constructor(context: Context, title: String, content: String) : this(context, null, title, content)

    init {
        View.inflate(context, R.layout.dialog_float_tips, this)
        titleText = findViewById(R.id.titleText)
        contentText = findViewById(R.id.contentText)
        okButton = findViewById(R.id.okBtn)
        titleText?.text = title
        contentText?.text = content
        okButton?.setOnClickListener(this)
        // The root view also listens, so a tap anywhere outside the button dismisses the dialog
        // too.
        setOnClickListener(this)
    }

    fun show() {
        // Matching the parent in both axes with dragging disabled makes the window act as a fixed
        // full-screen overlay.
        EasyFloat.with(context)
            .setMatchParent(true, true)
            .setLayout(this)
            .setAnimator(null)
            .setDragEnable(false)
            .setShowPattern(ShowPattern.ALL_TIME)
            .setTag("FloatPopDialog")
            .show()
    }

    override fun onClick(view: View) {
        // The id is read before dismissal so the callback decision does not depend on the view
        // after removal.
        val isOkClick = view.id == R.id.okBtn
        // This tag must match the one set in show(), or the window is not found and stays visible.
        EasyFloat.dismiss("FloatPopDialog")
        if (isOkClick) onConfirm?.invoke()
    }

    companion object
}
