/*
 * Extends SheetListener with one callback that receives a DownloadAction on a playback event.
 */
package player.events

import app.deeplink2.DownloadAction
import sheet.SheetListener

interface MediaPlayerListener : SheetListener {

    fun onPlaybackEvent(download: DownloadAction)

}
