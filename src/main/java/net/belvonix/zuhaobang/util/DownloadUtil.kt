/*
 * Wraps the system DownloadManager to fetch one URL into a file and report on it through a
 * DownloadCallback. The setters store options in fields, which start() reads once. start() either
 * reuses a finished download of the same URL or enqueues a new request and keeps its id. A daemon
 * Timer then polls the manager by that id every pollInterval milliseconds and turns each row into
 * a TaskInfo. Every callback is posted to the main thread, and polling stops on success or
 * failure.
 */
package net.belvonix.zuhaobang.util

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.webkit.URLUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.Timer
import java.util.TimerTask

class DownloadUtil(val context: Context) {

    private val downloadManager: DownloadManager by lazy {
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }
    /**
     * Id returned by enqueue. The poller and cancelDownload both filter by it, so it only points
     * at a task after start() has enqueued one.
     */
    private var downloadId = 0L
    private var callback: DownloadCallback? = null
    private var url = ""
    /**
     * When this is empty the file goes to the app's own external Downloads folder; otherwise it
     * names a public external folder.
     */
    private var directory = ""
    private var fileName = ""
    private var networkType: NetworkType = NetworkType.ALL
    private var title = ""
    private var description = ""
    private var removeOld = false
    /**
     * Poll period in milliseconds. It is read only when start() schedules the task, so changing it
     * later has no effect on a running poll.
     */
    private var pollInterval = 1000L

    private val timer: Timer by lazy {
        // The true argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        Timer(true)
    }
    private var scope = MainScope()

    /**
     * Runs on the timer thread and hands each callback to the main thread. A missing row (a null
     * task) is skipped until the next tick.
     */
    private val timerTask = object : TimerTask() {
        override fun run() {
            val task = queryCurrentTask()
            if (task != null) {
                runOnUiThread {
                    callback?.onProgress(task)
                }
                // Other statuses, such as pending, running or paused, only report progress and
                // keep polling.
                when (task.status) {
                    // The final progress report is posted before the success report.
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        timer.cancel()
                        runOnUiThread {
                            callback?.onSuccess(task)
                        }
                    }
                    DownloadManager.STATUS_FAILED -> {
                        runOnUiThread {
                            callback?.onError(Exception("下载失败"))
                        }
                        timer.cancel()
                    }
                }
            }
        }
    }

    class TaskInfo {
        var bytesSoFar: Long = 0
        var totalSize: Long = 0
        var id: Long = 0
        var status = 0
        var uri: String = ""
        var localPath: String = ""
        var localFileName: String = ""
    }

    /**
     * 获取DownloadManager中查询到的下载任务
     */
    private fun toTaskInfo(cursor: Cursor?): TaskInfo? {
        if (cursor == null) {
            return null
        }
        // Any read that throws yields null rather than a partly filled TaskInfo.
        try {
            return TaskInfo().apply {
                localPath = getLocalPath(cursor)
                bytesSoFar =
                    cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                totalSize =
                    cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))

                id =
                    cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))

                localFileName = getFileName(cursor)
                uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))

                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 查询当前下载任务
     */
    private fun queryCurrentTask(): TaskInfo? {
        // Filtering by one id gives at most one row, so only the first row is read.
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = downloadManager.query(query)
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return toTaskInfo(cursor)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Keeps only the last segment of the local URI, so a URI ending in /files/a.apk gives "a.apk".
     * A null column gives an empty string.
     */
    private fun getFileName(cursor: Cursor): String {
        return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            ?.let { uri ->
                return Uri.parse(uri)?.lastPathSegment ?: ""
            } ?: ""
    }

    /**
     * Reads the same column as getFileName but keeps the whole path, which start() checks with
     * File.exists().
     */
    private fun getLocalPath(cursor: Cursor): String {
        return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            ?.let { uri ->
                Uri.parse(uri)?.path ?: ""
            } ?: ""
    }

    /**
     * Scans the successful downloads returned by the query and returns the first whose source URI
     * equals uri exactly. A URL with a different query string therefore counts as a different
     * download.
     */
    private fun findCompletedTask(uri: String): TaskInfo? {
        val query =
            DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
        downloadManager.query(query).use {
            try {
                while (it.moveToNext()) {
                    val task = toTaskInfo(it)
                    if (task?.uri == uri) {
                        return task
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        return null
    }

    fun setCallback(callback: DownloadCallback): DownloadUtil {
        this.callback = callback
        return this
    }

    fun setUrl(url: String): DownloadUtil {
        this.url = url
        return this
    }

    /**
     * A notification is shown only when both title and desc are non-empty.
     */
    fun setNotification(
        title: String,
        desc: String,
    ): DownloadUtil {
        this.title = title
        this.description = desc
        return this
    }

    /**
     * 开始下载
     */
    fun start(): DownloadUtil {
        try {
            val completedTask = findCompletedTask(url)

            // With removeOld set, the earlier finished record is removed from the manager before
            // the URL is fetched again.
            if (removeOld) {
                if (completedTask != null) {
                    downloadManager.remove(completedTask.id)
                }
            } else {
                // Otherwise a finished download whose file still exists is reported as a success
                // at once, and nothing is enqueued. If that file was deleted, the URL is
                // downloaded again.
                if (completedTask != null && File(completedTask.localPath).exists()) {
                    runOnUiThread {
                        callback?.onSuccess(completedTask)
                    }
                    return this
                }
            }
            val request = DownloadManager.Request(Uri.parse(url))
            // With no name given, the file is named after the address, as a browser names it.
            if (fileName.isEmpty()) fileName = URLUtil.guessFileName(url, null, null)
            when (networkType) {
                // ALL combines the mobile and Wi-Fi flags so that either network may be used.
                NetworkType.ALL -> request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_MOBILE or
                            DownloadManager.Request.NETWORK_WIFI
                )
                NetworkType.MOBILE -> request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE)
                NetworkType.WIFI -> request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
            }
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                request.setTitle(title)
                request.setDescription(description)
            }
            if (!TextUtils.isEmpty(directory)) {
                request.setDestinationInExternalPublicDir(directory, fileName)
            } else {
                request.setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName
                )
            }
            downloadId = downloadManager.enqueue(request)
            // Polling begins with no delay after enqueue, so the first tick may see the task still
            // pending.
            timer.schedule(timerTask, 0, pollInterval)
        } catch (e: Exception) {
            // Any failure while building or enqueuing the request, such as a malformed URL, goes
            // to onError instead of propagating to the caller.
            e.printStackTrace()
            runOnUiThread {
                callback?.onError(e)
            }
        }
        return this
    }

    enum class NetworkType {
        ALL,
        MOBILE,
        WIFI
    }

    abstract class DownloadCallback {
        abstract fun onSuccess(task: TaskInfo)
        abstract fun onProgress(task: TaskInfo)
        /**
         * Subclasses that do not override onError ignore errors.
         */
        open fun onError(e: Exception) {}
    }

    /**
     * Called from both the timer thread and start()'s caller, so every callback ends up on the
     * main thread.
     */
    private fun runOnUiThread(runnable: () -> Unit) {
        scope.launch(Dispatchers.Main) {
            runnable()
        }
    }

    fun setPollInterval(interval: Long): DownloadUtil {
        pollInterval = interval
        return this
    }

    /**
     * Stops polling and removes the current task from the manager by downloadId.
     */
    fun cancelDownload() {
        timer.cancel()
        downloadManager.remove(downloadId)
    }
}
