package valnora

import android.content.Context
import player.stats.DownloadStats

/**
 * Creates the store of the download statistics (CDN and peer-to-peer) of the playback sessions
 * started from the given context. A new store has no statistics yet.
 */
object StoreFactory {

    fun create(context: Context): DownloadStats = DownloadStats()
}
