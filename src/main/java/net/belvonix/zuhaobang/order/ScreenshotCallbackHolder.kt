package net.belvonix.zuhaobang.order

/**
 * 截图回调管理器
 * 职责：负责管理截图服务的回调接口
 * 1. 注册截图回调
 * 2. 清除截图回调
 * 3. 获取截图回调
 */
object ScreenshotCallbackHolder {
    /**
     * Single slot: registering replaces any earlier callback, and getCallback returns null after
     * clearCallback.
     */
    internal var callback: ImageListener? = null

    /**
     * 注册截图回调
     * @param callback 截图回调接口
     */
    fun registerScreenshotCallback(callback: ImageListener) {
        this.callback = callback
    }

    /**
     * 清除截图回调
     */
    fun clearCallback() {
        callback = null
    }

    /**
     * 获取截图回调
     * @return 当前注册的截图回调接口
     */
    fun getCallback(): ImageListener? = callback
}
