package app.download2

import app.deeplink2.ScreenAction

/**
 * Another wrapper that forwards a list of actions to the wrapped callback.
 */
private class ListCallbackAdapter2(
    private val callback: (List<ScreenAction>) -> Unit
) : Function1<List<ScreenAction>, Unit> {
    override fun invoke(actions: List<ScreenAction>) {
        callback(actions)
    }
}
