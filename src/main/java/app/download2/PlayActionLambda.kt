package app.download2

import app.deeplink2.DownloadAction

/**
 * Sends the play action to the callback.
 */
private class PlayActionLambda(
    private val callback: (DownloadAction) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        callback(DownloadAction.PLAY)
    }
}
