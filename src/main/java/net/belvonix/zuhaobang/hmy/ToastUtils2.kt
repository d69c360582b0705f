package net.belvonix.zuhaobang.hmy

import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils

/**
 * Both methods behave the same: a short toast on the current top activity.
 */
abstract class ToastUtils2 {
    companion object {

        fun showToast(message: String?) {
            val mainActivity = ActivityUtils.getTopActivity()

            // Nothing is shown when no activity is on top or message is null.
            mainActivity?.let {
                message?.let {
                    // 在这里展示 Toast
                    Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        }

        fun showToastMessage(message: String?) {
            // 这里展示 Toast
            val mainActivity = ActivityUtils.getTopActivity()

            // 检查mainActivity是否不为null
            mainActivity?.let {
                message?.let {
                    Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
