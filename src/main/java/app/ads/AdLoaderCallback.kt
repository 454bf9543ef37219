/*
 * Supplies the ad manager with analytics, ids, the launch count and the user agent for ad URLs and
 * requests, plus a hook into the IMA loader builder.
 */
package app.ads

import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.media3.exoplayer.ima.ImaAdsLoader
import config.api.ReportObserver

interface AdLoaderCallback {
    @get:AnyThread
    val analytics: ReportObserver

    @get:WorkerThread
    val sessionId: String?

    @get:UiThread
    val userAgent: String?

    @get:WorkerThread
    val channelId: String?

    @get:WorkerThread
    val launchCount: Int

    /**
     * Null makes the manager choose TV, tablet or mobile from resources.
     */
    @get:AnyThread
    val deviceType: String?
        get() = null

    /**
     * Runs after the manager's builder defaults and before its event and error listeners are set.
     */
    fun configureBuilder(builder: ImaAdsLoader.Builder) {}
}
