/*
 * Runs a step-by-step login tutorial in a floating window, showing one teaching image per step for
 * the game in OrderManager.currentScanConfig. updateContent picks the image and both button labels
 * for currentStep, and onClick moves currentStep back or forward and calls updateContent again, or
 * closes through dismiss. The step count comes from the config's teachPics list when it has
 * entries, otherwise from a fixed count per game package. Names that match a bundled drawable are
 * shown from local resources, and other names are loaded with Picasso. The first step's left
 * button also stores showScanTips=false in the startGameSP preferences before closing.
 */
package net.belvonix.zuhaobang.order.service.window

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import app.api.CloudApi
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.squareup.picasso.Picasso
import floatwindow.FloatWindowManager
import net.belvonix.zuhaobang.R
import net.belvonix.zuhaobang.enums.GameEnum
import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.order.floatwindow.LoginTeachActivity
import net.belvonix.zuhaobang.util.DisplayUtil

@SuppressLint("ClickableViewAccessibility")
class FloatWindowLoginTeach(@NonNull context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), View.OnClickListener {

    companion object

    private val bgImageView: ShapeableImageView
    private val btnClose: ImageView
    private val titleText: TextView
    private val leftBtn: TextView
    private val rightBtn: TextView
    private val transparentView: View
    /**
     * Zero-based index of the step on screen; updateContent sets it back to 0 when it is past the
     * end of teachPics.
     */
    private var currentStep = 0
    /**
     * Recomputed by every updateContent call, and init calls updateContent, so this starting value
     * is replaced before any click is handled.
     */
    private var stepCount = 2

    constructor(@NonNull context: Context) : this(context, null)

    init {
        View.inflate(context, R.layout.floatwindow_loginteach, this)
        bgImageView = findViewById<ShapeableImageView>(R.id.bgImageView)
        btnClose = findViewById<ImageView>(R.id.btnClose)
        titleText = findViewById<TextView>(R.id.tv_login_teach_title)
        leftBtn = findViewById<TextView>(R.id.leftBtn)
        rightBtn = findViewById<TextView>(R.id.rightBtn)
        transparentView = findViewById<View>(R.id.transparent_view)
        btnClose.setOnClickListener(this)
        titleText.setOnClickListener(this)
        leftBtn.setOnClickListener(this)
        rightBtn.setOnClickListener(this)
        transparentView.setOnClickListener(this)
        // Gives all corners of the background image the same radius, the value DisplayUtil.dpToPx
        // returns for 16.
        val shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCornerSizes(DisplayUtil.dpToPx(context, 16f).toFloat()).build()
        bgImageView.shapeAppearanceModel = shapeAppearanceModel
        currentStep = 0
        updateContent()
    }

    /**
     * Called from init and after each step change; it recomputes stepCount, brings currentStep
     * back in range, sets the image and relabels both buttons, so the labels match the current
     * step on every path.
     */
    fun updateContent() {
        // A teachPics list with at least one entry takes priority over the per-game fallback
        // below; a null config or a null or empty list goes to the else branch.
        if (OrderManager.currentScanConfig?.teachPics != null && OrderManager.currentScanConfig?.teachPics?.size!! > 0) {
            val teachPics = OrderManager.currentScanConfig?.teachPics!!
            stepCount = teachPics.size
            // Covers a list that has shrunk since the last call: on step 2 with a new two-entry
            // list, the tutorial restarts at step 0 instead of indexing out of range.
            if (currentStep >= stepCount) {
                currentStep = 0
            }
            val teachPic = teachPics[currentStep]
            // Maps file names the config may send to drawables bundled with the app; the map is
            // rebuilt on every call.
            val pics = mutableMapOf<String, Int>()
            pics.put("float_bg_teach1_cf.png", R.drawable.float_bg_teach1_cf)
            pics.put("float_bg_teach1_fc.png", R.drawable.float_bg_teach1_fc)
            pics.put("float_bg_teach1_hp.png", R.drawable.float_bg_teach1_hp)
            pics.put("float_bg_teach1_hy.png", R.drawable.float_bg_teach1_hy)
            pics.put("float_bg_teach1_lol.png", R.drawable.float_bg_teach1_lol)
            pics.put("float_bg_teach1_wz.png", R.drawable.float_bg_teach1_wz)
            pics.put("float_bg_teach2_cf.png", R.drawable.float_bg_teach2_cf)
            pics.put("float_bg_teach2_fc.png", R.drawable.float_bg_teach2_fc)
            pics.put("float_bg_teach2_hy.png", R.drawable.float_bg_teach2_hy)
            pics.put("float_bg_teach2_lol.png", R.drawable.float_bg_teach2_lol)
            pics.put("float_bg_teach_scan.png", R.drawable.float_bg_teach_scan)
            pics.put("float_bg_teach3_hy.png", R.drawable.float_bg_teach3_hy)
            pics.put("float_bg_teach3_cf.png", R.drawable.float_bg_teach3_cf)
            pics.put("float_bg_teach1_sjz.png", R.drawable.float_bg_teach1_sjz)
            val resId = pics[teachPic]
            // A name found in the map is drawn from local resources, with no network request.
            if (null !== resId) {
                bgImageView.setImageDrawable(context.resources.getDrawable(resId, null))
            } else {
                // Names not bundled as drawables are loaded from the server, relative ones under the teach path
                val url = if (teachPic.startsWith("http")) teachPic else "https://www.app-host.example/static/teach/$teachPic"
                // Names starting with http are used as given; either URL goes through
                // CloudApi.mapUrl before Picasso loads it asynchronously into the image view.
                Picasso.with(context).load(CloudApi.mapUrl(url)).into(bgImageView)
            }
        } else {
            // Without teachPics the step count is fixed per package: three for GameEnum.火影忍者, two
            // for 王者荣耀 and 和平精英, and one for any other package.
            if (OrderManager.currentScanConfig?.packageName == GameEnum.火影忍者.packageName) {
                stepCount = 3
            } else if (OrderManager.currentScanConfig?.packageName == GameEnum.王者荣耀.packageName) {
                stepCount = 2
            } else if (OrderManager.currentScanConfig?.packageName == GameEnum.和平精英.packageName) {
                stepCount = 2
            } else {
                stepCount = 1
            }
            // Step 0 shows a game-specific first image; later steps show a second or third image
            // only for 火影忍者 and the generic scan image otherwise, so 王者荣耀 on step 1 shows
            // float_bg_teach_scan.
            if (currentStep == 0) {
                if (OrderManager.currentScanConfig?.packageName == GameEnum.王者荣耀.packageName) {
                    bgImageView.setImageDrawable(context.resources.getDrawable(R.drawable.float_bg_teach1_wz, null))
                } else if (OrderManager.currentScanConfig?.packageName == GameEnum.和平精英.packageName) {
                    bgImageView.setImageDrawable(context.resources.getDrawable(R.drawable.float_bg_teach1_hp, null))
                } else if (OrderManager.currentScanConfig?.packageName == GameEnum.火影忍者.packageName) {
                    bgImageView.setImageDrawable(context.resources.getDrawable(R.drawable.float_bg_teach1_hy, null))
                } else {
                    bgImageView.setImageDrawable(context.resources.getDrawable(R.drawable.float_bg_teach_scan, null))
                }
            } else if (currentStep == 1) {
                if (OrderManager.currentScanConfig?.packageName == GameEnum.火影忍者.packageName) {
                    bgImageView.setImageDrawable(context.resources.getDrawable(R.drawable.float_bg_teach2_hy, null))
                } else {
                    bgImageView.setImageDrawable(context.resources.getDrawable(R.drawable.float_bg_teach_scan, null))
                }
            } else {
                if (OrderManager.currentScanConfig?.packageName == GameEnum.火影忍者.packageName) {
                    bgImageView.setImageDrawable(context.resources.getDrawable(R.drawable.float_bg_teach3_hy, null))
                } else {
                    bgImageView.setImageDrawable(context.resources.getDrawable(R.drawable.float_bg_teach_scan, null))
                }
            }
        }
        // On the first step the left button is the opt-out rather than a back button, matching the
        // first branch of the leftBtn case in onClick.
        if (currentStep == 0) {
            leftBtn.text = "不再提示"
        } else {
            leftBtn.text = "上一步"
        }
        // The right button offers another step until index stepCount - 1; with stepCount 1 the
        // only step already shows the finishing label.
        if (currentStep < stepCount - 1) {
            rightBtn.text = "下一步"
        } else {
            rightBtn.text = "我知道了"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {

            // The close icon, the title and the transparent backdrop all close the tutorial
            // without saving the opt-out.
            R.id.btnClose, R.id.tv_login_teach_title, R.id.transparent_view -> {
                dismiss()
            }

            R.id.leftBtn -> {
                if (currentStep == 0) {
                    // commit writes the preference synchronously, so it is stored before the
                    // window is removed.
                    val preferences = context.getSharedPreferences("startGameSP", Context.MODE_PRIVATE)
                    preferences.edit().putBoolean("showScanTips", false).commit()
                    dismiss()
                } else {
                    currentStep -= 1
                    updateContent()
                }
            }

            R.id.rightBtn -> {
                // Moves forward until the last step; a tap on the last step closes the tutorial
                // instead.
                if (currentStep < stepCount - 1) {
                    currentStep += 1
                    updateContent()
                } else {
                    dismiss()
                }
            }
            else -> {
            }
        }
    }

    /**
     * post queues the close on the view's message queue, so it runs after the current click
     * callback has returned instead of inside it.
     */
    private fun dismiss() {
        post {
            // Shown as LoginTeachActivity's page, the page closes instead.
            (context as? LoginTeachActivity)?.closePage()
            // Removes the floating window registered as FloatWindowLoginTeach, also when the page
            // was closed above.
            FloatWindowManager.removeWindow("FloatWindowLoginTeach", true)
        }
    }
}
