/*
 * Stateless singleton that fetches the player VIP info from the shared CloudApi instance on each
 * invocation.
 */
package net.belvonix.zuhaobang.order.renew

import app.api.CloudApi
import net.belvonix.zuhaobang.bean.PlayerVipInfoResponse

object FetchPlayerVipInfo : () -> PlayerVipInfoResponse {

    override fun invoke(): PlayerVipInfoResponse {
        return CloudApi.getInstance().getPlayerVipInfo()
    }
}
