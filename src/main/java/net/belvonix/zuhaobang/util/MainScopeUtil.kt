/*
 * Runs Runnables on the main thread or the IO pool through two process-wide scopes. The IO scope's
 * SupervisorJob keeps one failing task from canceling the others.
 */
package net.belvonix.zuhaobang.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object MainScopeUtil {
    private val mainScope: CoroutineScope = MainScope()
    private var ioScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun runOnIo(runnable: Runnable) {
        ioScope.launch(Dispatchers.IO) { runnable.run() }
    }

    fun runOnMain(runnable: Runnable) {
        mainScope.launch(Dispatchers.Main) { runnable.run() }
    }

    fun getMainScope(): CoroutineScope = mainScope
}
