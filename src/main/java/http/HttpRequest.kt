package http

import org.jsoup.Connection
import org.jsoup.Jsoup

/** Plain HTTP requests (jsoup's builder) whose replies are read whatever their type or status. */
object HttpRequest {
    @JvmStatic
    fun create(url: String): Connection =
        Jsoup.connect(url).ignoreContentType(true).ignoreHttpErrors(true).maxBodySize(0)
}
