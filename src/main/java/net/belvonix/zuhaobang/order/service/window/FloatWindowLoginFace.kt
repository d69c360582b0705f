/*
 * Shows a floating face-login prompt: the floatwindow_loginface layout is inflated, an animated
 * GIF is started and set as the background image, and the close and OK buttons are wired to this
 * view's onClick. Both buttons pass the same key, "FloatWindowLoginFace", to
 * FloatWindowManager.hideWindow, so they behave identically and neither does anything beyond
 * hiding the window.
 */
package net.belvonix.zuhaobang.order.service.window

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.NonNull
import floatwindow.FloatWindowManager
import pl.droidsonroids.gif.GifDrawable
import net.belvonix.zuhaobang.R

@SuppressLint("ClickableViewAccessibility")
class FloatWindowLoginFace(@NonNull context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), View.OnClickListener {

    companion object

    private val bgImageView: ImageView
    private val btnCloseView: ImageView
    private val okBtnView: ImageView

    constructor(@NonNull context: Context) : this(context, null)

    init {
        View.inflate(context, R.layout.floatwindow_loginface, this)
        bgImageView = findViewById<ImageView>(R.id.bgImageView)
        btnCloseView = findViewById<ImageView>(R.id.btnClose)
        okBtnView = findViewById<ImageView>(R.id.okBtn)
        btnCloseView.setOnClickListener(this)
        okBtnView.setOnClickListener(this)
        // The GIF is decoded from the float_bg_face drawable resource and started before it is
        // attached; nothing in this class stops it again.
        val faceGif = GifDrawable(resources, R.drawable.float_bg_face)
        faceGif.start()
        bgImageView.setImageDrawable(faceGif)
    }

    /**
     * Only the close and OK buttons have this listener, so any other id falls through the when
     * without effect.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnClose -> {
                FloatWindowManager.hideWindow("FloatWindowLoginFace")
            }
            R.id.okBtn -> {
                FloatWindowManager.hideWindow("FloatWindowLoginFace")
            }
        }
    }
}
