package app.offline

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.content.select.DownloadQualityDialogFragment
import app.details.ContentFipFragment
import app.download.DownloadMediaProfile
import app.download.DownloadStatus
import app.download2.DownloadViewModel
import app.model2.GroupType
import app.player.PlaybackFragment
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.waitFor
import standin.AndroidHost
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend

/**
 * A movie downloaded from its page and played offline, from the start (the start data, and the
 * host's part: the device on Wi-Fi, the download service started as Android starts it, its storage): the page's
 * download button offers the stream's qualities, the one chosen (the sheet closed) is downloaded by the download
 * service (its notification shown), listed with the downloads (under the disk's free and total space), its offline licence kept, and the
 * page plays the downloaded stream without the CDN or the licence server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class, AndroidHost.ShadowWifi::class, AndroidHost.ShadowStartedServices::class, AndroidHost.ShadowStorage::class])
class ContentPageDownloadTest {

    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend
    }

    private val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()

    @Test
    fun aBoughtMovieIsDownloadedInTheChosenQualityAndPlaysOffline() {
        AndroidHost.start(app)
        runBlocking { app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        // the start account bought this movie
        val page = open(Intent(app, FipActivity::class.java).putExtras(FipActivity.contentIdBundle("movie-2", GroupType.PROVIDER)))
        // the page's download button, then the larger quality in the quality sheet
        waitFor { page.view?.findViewById<View>(R.id.download)?.takeIf { it.isShown } }.performClick()
        val sheet = waitFor { page.childFragmentManager.fragments.filterIsInstance<DownloadQualityDialogFragment>().firstOrNull() }
        val qualities = waitFor { sheet.view?.findViewById<RecyclerView>(R.id.download_quality_list)?.takeIf { list ->
            list.childCount == 2 && (0..1).none { list.getChildAt(it).findViewById<TextView>(R.id.download_quality_label).text == "LOADING" } } }
        qualities.getChildAt(1).performClick()
        // the sheet closes with the choice
        waitFor { page.childFragmentManager.fragments.none { it is DownloadQualityDialogFragment }.takeIf { it } }

        // the downloads screen's list
        val downloads = app.sessionManager.downloadRepository.observeDownloads(DownloadMediaProfile.alternateProfile)
        downloads.observeForever { }
        val done = waitFor { downloads.value?.data?.singleOrNull { it.downloadStatus == DownloadStatus.DOWNLOADED } }
        assertEquals("movie-2", done.mediaStream!!.mediaContent!!.id)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty())
        assertNotNull(app.sessionManager.licenseManager.getOfflineLicenseKeySetId(done.mediaStream!!, false))
        // the downloads screen's storage line: this machine's disk, in GB
        val disk = app.getExternalFilesDir(null)!!
        val screen = DownloadViewModel(app, app.sessionManager)
        val (free, total) = waitFor { screen.getMessage().split(" free of ").takeIf { it.size == 2 } }.map(String::toDouble)
        assertEquals(disk.totalSpace / 1073741824.0, total, 0.05)
        assertEquals(disk.usableSpace / 1073741824.0, free, 1.0)

        // played from the downloads, as the downloads screen opens it
        val asked = backend.server.received.size
        val offline = open(Intent(app, FipActivity::class.java)
            .putExtras(FipActivity.mediaBundle("movie-2", GroupType.PROVIDER, "Petit Ours", null, done.mediaStream!!)))
        val player = waitFor { offline.childFragmentManager.fragments.filterIsInstance<PlaybackFragment>().firstOrNull() }
        val exo = waitFor { player.getMediaPlayer()?.getPlayer()?.takeIf { it.playbackState == Player.STATE_READY && it.isPlaying } }
        val position = exo.currentPosition
        waitFor { (exo.currentPosition > position + 500).takeIf { it } }
        assertTrue(backend.server.received.drop(asked).none { it.path.startsWith("/streams/") || it.path.startsWith("/widevine") })
    }

    private fun open(intent: Intent): ContentFipFragment {
        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        return waitFor { fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().firstOrNull()?.takeIf { it.getContentDetails() != null || it.arguments?.containsKey("bks_media_stream") == true } }
    }
}
