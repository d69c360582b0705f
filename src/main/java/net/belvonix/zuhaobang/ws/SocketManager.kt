package net.belvonix.zuhaobang.ws

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.TimeUnit

/**
 * The backend's push socket while a hosting session runs: a WebSocket to the system config's
 * wsAddress that signs in as the player and stays up (pinged, reopened after a drop) until
 * [disconnect] or until the server refuses the sign-in.
 */
class SocketManager private constructor(private val address: String, private val signIn: String) : WebSocketListener() {
    private var socket: WebSocket? = null

    @Volatile
    private var closed = false

    private fun open() {
        socket = client.newWebSocket(Request.Builder().url(address).build(), this)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        webSocket.send(signIn)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        LogUtils.d("socket", text)
        val message = try { JSON.parseObject(text) } catch (e: Exception) { null } ?: return
        if (message.getString("type") == "auth" && message.getBooleanValue("success").not()) {
            disconnect()
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = reopen()

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = reopen()

    private fun reopen() {
        if (closed) return
        retry.launch {
            delay(RETRY_MS)
            if (!closed) open()
        }
    }

    fun disconnect() {
        closed = true
        socket?.close(1000, "bye")
        synchronized(Companion) {
            if (instance === this) instance = null
        }
    }

    companion object {
        private const val RETRY_MS = 5000L
        private val client = OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build()
        private val retry = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /** The open socket, or null. */
        @JvmField
        var instance: SocketManager? = null

        /** Opens the socket, replacing one to another address or as another player. */
        @JvmStatic
        fun connect(wsAddress: String?, playerId: Long?, token: String?, passwd: String?, cloudPhone: Boolean) {
            if (wsAddress.isNullOrEmpty()) return
            val signIn = JSONObject(
                mapOf("type" to "auth", "playerId" to playerId, "token" to token, "passwd" to passwd, "cloudPhone" to cloudPhone)
            ).toJSONString()
            synchronized(Companion) {
                val current = instance
                if (current != null && current.address == wsAddress && current.signIn == signIn) return
                current?.closed = true
                current?.socket?.close(1000, "replaced")
                instance = SocketManager(wsAddress, signIn).also { it.open() }
            }
        }
    }
}
