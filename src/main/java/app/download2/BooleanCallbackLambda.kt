package app.download2

/**
 * Forwards a boolean to the wrapped callback.
 */
private class BooleanCallbackLambda(
    private val callback: (Boolean) -> Unit
) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        callback(value)
    }
}
