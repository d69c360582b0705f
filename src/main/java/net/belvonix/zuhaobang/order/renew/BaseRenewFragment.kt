/*
 * Base for renew-screen fragments that runs background requests tied to the fragment's view and
 * works out which order they act on. launchRequest runs params on the IO dispatcher inside the
 * view lifecycle scope. It hands a non-null result to onSuccess, reports a null result or an
 * exception to onError, and calls onFinally last, each only while the fragment is still added.
 * Jobs are kept in requestJobs so a new request can cancel older ones and onDestroyView can cancel
 * everything still running.
 */
package net.belvonix.zuhaobang.order.renew

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.order.OrderManager

abstract class BaseRenewFragment : Fragment() {

    /**
     * Holds the jobs still running; each job removes itself on completion, and launchRequest (with
     * cancelPrevious) and onDestroyView cancel and clear the whole list.
     */
    private val requestJobs = mutableListOf<Job>()

    /** The renew host (RenewActivity or the float panel); null when there is none. */
    protected val panelContract: RenewContract? get() = parentPanel()

    /**
     * Returns the first positive id from three sources in order: the host panel, the activity
     * Intent extra, then the current scan config. Zero or negative counts as absent, so a panel id
     * of 0 falls through to the Intent, and all three absent gives null.
     */
    protected fun currentOrderId(): Long? {
        // 优先从续租面板的 orderId 中获取
        val panel = parentPanel()
        val fromPanel = panel?.orderId
        if (fromPanel != null && fromPanel > 0L) return fromPanel

        // 退路：从宿主 Activity 的 Intent extra
        val fromIntent = activity?.intent?.getLongExtra(RenewActivity.EXTRA_ORDER_ID, 0L) ?: 0L
        if (fromIntent > 0L) return fromIntent

        // 最后兜底：从 OrderManager.currentScanConfig
        return OrderManager.currentScanConfig?.orderId?.takeIf { it > 0L }
    }

    protected fun <T> launchRequest(
        params: () -> T?,
        onSuccess: (T) -> Unit,
        onError: ((String) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null,
        cancelPrevious: Boolean = true
    ) {
        if (!isAdded) return
        onStart?.invoke()
        if (cancelPrevious) {
            // Iterates over a copy because a cancelled job's completion handler may remove it from
            // requestJobs while the loop runs.
            requestJobs.toList().forEach { it.cancel() }
            requestJobs.clear()
        }
        // viewLifecycleOwner throws when the fragment has no view, so this may only be called
        // between onCreateView and onDestroyView.
        val job = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) { params() }
                // A null from params is treated as a failure and reported with a generic message
                // instead of reaching onSuccess.
                if (result == null) {
                    if (isAdded) {
                        onError?.invoke("请求失败")
                    }
                } else if (isAdded) {
                    onSuccess(result)
                }
            } catch (e: CancellationException) {
                // A request cancelled for a newer one (or with the view) is no failure to show.
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                if (isAdded) {
                    onError?.invoke(e.message ?: "请求异常")
                }
            } finally {
                if (isAdded) {
                    onFinally?.invoke()
                }
            }
        }
        requestJobs.add(job)
        // Removes the job once it ends, whether it succeeded, failed or was cancelled.
        job.invokeOnCompletion { requestJobs.remove(job) }
    }

    override fun onDestroyView() {
        requestJobs.toList().forEach { it.cancel() }
        requestJobs.clear()
        super.onDestroyView()
    }

    /**
     * Runs block on the main thread in the view scope, checking isAdded both before launching and
     * again when the block is about to run.
     */
    protected fun updateUi(block: () -> Unit) {
        if (!isAdded) return
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (!isAdded) return@launch
            block()
        }
    }
}
