/*
 * VIP-info callback: unlike the coupon callback it does not check success; any non-null data is
 * stored, the selection is reset to 0, and then bindVipInfo runs.
 */
package net.belvonix.zuhaobang.order.renew

import net.belvonix.zuhaobang.bean.PlayerVipInfoResponse

class OnVipInfoLoaded(private val fragment: RenewPackageFragment) : (PlayerVipInfoResponse) -> Unit {

    override fun invoke(vipResponse: PlayerVipInfoResponse) {
        vipResponse.data?.let {
            fragment.vipInfo = it
            fragment.vipSelectedPos = 0
            fragment.bindVipInfo()
        }
    }
}
