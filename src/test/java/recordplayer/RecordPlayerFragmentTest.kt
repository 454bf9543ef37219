/*
 * Signs in through the session manager and creates a recording through the record repository
 * against a StandInServer whose network recorder holds one broadcast that ended two hours earlier.
 * It then opens FipActivity with that record and finds the RecordPlayerFragment nested inside
 * RecordFipFragment. The test waits for the player's DRM stream URI to end with the manifest path,
 * and for the server to have received both the recorder's stream request and the manifest request.
 * A tap on the player container followed by the info button must then show a RecordListFragment
 * whose list holds two items.
 */
package recordplayer

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.model.Outcome
import app.settings.AppInfo
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import if_.RecordFipFragment
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import recorddto.CreateRecordRequestDto
import standin.waitFor
import standin.AscHandler
import standin.CasHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.LicenseHandler
import standin.LiveChannelsHandler
import standin.NpvrHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import standin.StreamHandler

/**
 * A recording opened as the records screen opens it (FipActivity with the record): its detail
 * screen hosts the record player, which opens a session on the network recorder stand-in and plays
 * the recording's stream from the stand-in CDN; its info button lists the recordings under it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class RecordPlayerFragmentTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private const val HOUR = 3_600_000L
        /**
         * The handlers share the login-to-password map through cas, and the recorder looks up
         * logins through cas::loginOf.
         */
        private val cas = CasHandler(mapOf(LOGIN to PASSWORD))
        private val npvr = NpvrHandler(cas::loginOf)
        private val streams = StreamHandler()
        private lateinit var server: StandInServer

        /** The server and the base-URL setting come before the application, which reads it. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas).setRights(LOGIN, DaltevelRightsHandler.Rights(npvr = true)), GaiaProfilesHandler(cas),
                LiveChannelsHandler(cas), npvr, streams, LicenseHandler()
            ).start()
            // The property is set once per class, before the application reads it, and stays set
            // for every test in the class.
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    @Test
    fun theRecordingOpenedFromTheRecordsIsPlayedFromTheRecorderStream() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        // With begin three hours back, the broadcast runs from now − 10_800_000 to now − 7_200_000
        // ms, entirely in the past.
        val begin = System.currentTimeMillis() - 3 * HOUR
        npvr.addBroadcast(NpvrHandler.Broadcast("b1", "e1", "News", begin, begin + HOUR))
        val record = runBlocking {
            app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
            val repository = app.sessionManager.upvrRecordFactory.getRecordRepository()!!
            // Uses the same event id "e1" and broadcast id "b1" as the broadcast registered on the
            // recorder above.
            val dto = CreateRecordRequestDto("e1", "b1", begin, begin + HOUR, null, "News", 0, 0, begin, begin + HOUR)
            (repository.createRecord(dto) as Outcome.Success).value
        }
        // The stream is registered under the recording id the repository returned, so it exists
        // only after createRecord succeeds.
        streams.add(record.recordingId, durationSec = 10)

        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.recordBundle(record))
        // The lifecycle steps are called one by one, create, start, postCreate and resume, instead
        // of through setup().
        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).create().start().postCreate(null).resume().get()

        // The leading slash makes the path comparable with the request paths the server records.
        val manifest = "/" + streams.manifestPath(record.recordingId)
        // Any null along the chain, such as the fragment not being attached yet, keeps the wait
        // going.
        waitFor { recordPlayer(fip)?.getMediaPlayer()?.mediaStream?.drmMediaStream?.uri?.toString()?.takeIf { it.endsWith(manifest) } }
        waitFor { server.received.firstOrNull { it.method == "GET" && it.path.endsWith("recordings/${record.recordingId}/stream") } }
        waitFor { server.received.firstOrNull { it.path == manifest } }

        // A tap on the picture hides the controls; the info button brings them back with the recordings listed.
        val player = recordPlayer(fip)!!
        player.requireView().findViewById<View>(R.id.playerContainer).performClick()
        player.requireView().findViewById<View>(R.id.player_info).performClick()
        val list = waitFor { player.childFragmentManager.fragments.filterIsInstance<RecordListFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.list) }
        // The list's header, then the recording.
        waitFor { list.adapter?.itemCount?.takeIf { it == 2 } }
    }

    /**
     * Returns null until RecordFipFragment is added and has added the player as its child
     * fragment.
     */
    private fun recordPlayer(fip: FipActivity): RecordPlayerFragment? =
        fip.supportFragmentManager.fragments.filterIsInstance<RecordFipFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<RecordPlayerFragment>()?.firstOrNull()
}
