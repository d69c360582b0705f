package net.belvonix.zuhaobang.order.floatwindow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import net.belvonix.zuhaobang.order.service.window.FloatWindowLoginTeach

/**
 * 上号教程页：透明 Activity 中显示与上号教程悬浮窗相同的内容（当前订单的教程图）。
 */
class LoginTeachActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FloatWindowLoginTeach(this))
    }

    /** 关闭页面，不播放切换动画。 */
    fun closePage() {
        if (!isFinishing) finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LoginTeachActivity::class.java)
            // 从悬浮窗（非 Activity 上下文）启动
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
