/*
 * Builds a loading overlay by inflating the floatwindow_loading layout into this FrameLayout and,
 * when the constructor gets a non-empty text, writing it into the loadingText view through
 * setLoadingText.
 */
package net.belvonix.zuhaobang.order.service.window

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.NonNull
import net.belvonix.zuhaobang.R

@SuppressLint("ClickableViewAccessibility")
class FloatWindowLoading(@NonNull context: Context, attrs: AttributeSet?, text: String?) : FrameLayout(context, attrs) {

    companion object {}

    constructor(@NonNull context: Context) : this(context, null, null)
    constructor(@NonNull context: Context, text: String?) : this(context, null, text)

    init {
        View.inflate(context, R.layout.floatwindow_loading, this)
        if(!TextUtils.isEmpty(text))
            setLoadingText(text)
    }

    fun setLoadingText(msg:String?){
        // A null or empty message is ignored, so the text already in the layout stays; the
        // TextView is looked up again on each call rather than kept in a field.
        if (TextUtils.isEmpty(msg))return
        this.findViewById<TextView>(R.id.loadingText).text = msg
    }

}
