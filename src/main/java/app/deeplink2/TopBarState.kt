/*
 * Either no top bar, or a top app bar that holds the callback run on back click.
 */
package app.deeplink2

sealed class TopBarState {
    object NoTopBar : TopBarState()

    data class WithTopAppBar(
        val onBackClick: () -> Unit
    ) : TopBarState()
}
