package net.belvonix.zuhaobang.order.renew

import androidx.fragment.app.Fragment

fun Fragment.parentPanel(): RenewContract? {
    // Detached fragments and hosts not implementing RenewContract both get the fallback.
    return (activity as? RenewContract) ?: FloatRenewPanel.getPanel()
}
