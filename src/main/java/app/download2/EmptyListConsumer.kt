package app.download2

import app.deeplink2.ScreenAction

/**
 * Default list callback that ignores the list it receives.
 */
private object EmptyListConsumer : Function1<List<ScreenAction>, Unit> {
    /**
     * A stateless singleton, so using it as the default callback allocates nothing.
     */
    override fun invoke(actions: List<ScreenAction>) {
    }
}
