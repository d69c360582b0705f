package kotlinx.coroutines

internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: i_2? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    /**
     * Invokes cancelation handlers represented by this object.
     */
    fun d(invoker: l_2, cause: Throwable?) {
        // Both handlers get the same cause; a null one is skipped, and cancelHandler always runs
        // first.
        cancelHandler?.let { invoker.n(it, cause) }
        onCancellation?.let { invoker.q(it, cause) }
    }

    /**
     * True once a cancel cause has been recorded.
     */
    fun c(): Boolean = cancelCause != null
}
