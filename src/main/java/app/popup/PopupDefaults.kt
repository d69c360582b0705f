package app.popup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo

/** The app's popup options, set on a popup before it is shown. */
object PopupDefaults {

    class PopupBuilder(private val context: Context) {
        private val info = PopupInfo()

        /** Back closes the popup. */
        fun dismissOnBackPressed(value: Boolean) = apply { info.isDismissOnBackPressed = value }

        /** A tap outside the content closes the popup. */
        fun dismissOnTouchOutside(value: Boolean) = apply { info.isDismissOnTouchOutside = value }

        /** The screen behind the popup is dimmed. */
        fun hasShadowBg(value: Boolean) = apply { info.hasShadowBg = value }

        /** The keyboard opens for the popup's first input. */
        fun autoOpenSoftInput(value: Boolean) = apply { info.autoOpenSoftInput = value }

        /** A dismissed popup drops its content, to be inflated anew. */
        fun isDestroyOnDismiss(value: Boolean) = apply { info.isDestroyOnDismiss = value }

        /** The popup takes the focus when shown. */
        fun isRequestFocus(value: Boolean) = apply { info.isRequestFocus = value }

        fun <T : BasePopupView> applyTo(popup: T): T {
            popup.popupInfo = info
            return popup
        }
    }
}
