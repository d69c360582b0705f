package app.util

/**
 * 仅拼接日志标签与内容，不输出
 */
fun Any.logWithTag(content: String) {
    // For example, a HandlerCloudStatus receiver gives the tag "dev-HandlerCloudStatus".
    val tag = "dev-" + this::class.java.simpleName
    val message = "" + content
}

/** The same, with the receiver given first, as callers inside an object write it. */
@JvmName("logWithTagOf")
fun logWithTag(receiver: Any, content: String) = receiver.logWithTag(content)
