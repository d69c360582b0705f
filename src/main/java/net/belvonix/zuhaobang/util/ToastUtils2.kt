/*
 * Shows a short toast on the current top activity; both companion functions behave the same and do
 * nothing when there is no top activity or the text is null.
 */
package net.belvonix.zuhaobang.util

import android.app.Activity
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils

 /**
  * It has only companion members, so it is used without creating an instance.
  */
 abstract class ToastUtils2 {

    companion object {

        /**
         *
         * 弹吐司，短时间显示
         */
        fun showToast(text: String?) {
            // With no top activity the message is dropped silently.
            val activity: Activity? = ActivityUtils.getTopActivity()
            if (activity != null && text != null) {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         *
         * 弹吐司，短时间显示
         */
        fun show(text: String?) {
            val activity: Activity? = ActivityUtils.getTopActivity()
            if (activity != null && text != null) {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
