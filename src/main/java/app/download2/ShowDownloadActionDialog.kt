/*
 * Builds a bottom dialog fragment from the item's status and download percentage, then shows it.
 * Each action the fragment reports through onPlaybackEvent is passed to the callback unchanged.
 */
package app.download2

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.deeplink2.DownloadAction
import app.download.DownloadItem
import com.welvelia.android.gen8.core.app.download.dialog.DownloadActionBottomDialogFragment
import player.events.MediaPlayerListener

/**
 * Shows the download action dialog for the item and forwards the chosen action to the callback.
 */
private class ShowDownloadActionDialog(
    private val item: DownloadItem,
    private val context: Context,
    private val callback: (DownloadAction) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        val dialogFragment = DownloadActionBottomDialogFragment.newInstance(
            DownloadActionBottomDialogFragment.DownloadActionDialogDto(
                item.status,
                item.percentDownloaded
            ),
            object : MediaPlayerListener {
                override fun onPlaybackEvent(downloadAction: DownloadAction) {
                    callback(downloadAction)
                }
            },
            true,
            false
        )
        // The context must be an AppCompatActivity, or the cast throws ClassCastException. The
        // class's simple name serves as the fragment tag.
        dialogFragment.show(
            (context as AppCompatActivity).supportFragmentManager,
            DownloadActionBottomDialogFragment::class.simpleName
        )
    }
}
