/*
 * Tests LiveEpgDataServiceImpl as it downloads the EPG archive that EpgHandler builds from each
 * test's programmes, unpacks it to a SQLite file and queries its broadcasts. EpgHandler needs the
 * server's URL and the server needs EpgHandler, so the server is a lateinit set in an init block
 * and read through a lambda. Programme times are whole seconds counted from `now`, while the
 * service works in milliseconds. tearDown resets the service before closing the server.
 */
package app.epg.service

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.model.Outcome
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CasHandler
import standin.EpgHandler
import standin.EpgHandler.Programme
import standin.StandInServer
import java.io.File
import java.nio.file.Files
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveEpgDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val cas = CasHandler(mapOf("user@red.fr" to "secret"), appSecretRequired = false)
    /**
     * lateinit because epg below refers to server, and server cannot be built before epg.
     */
    private lateinit var server: StandInServer
    /**
     * A lambda rather than the URL itself lets epg exist before server is assigned, because server
     * is only read when the lambda runs.
     */
    private val epg = EpgHandler(File(app.cacheDir, "standin")) { server.baseUrl }
    /**
     * Seconds, to match the Programme times; the assertions multiply by 1000.
     */
    private val now = System.currentTimeMillis() / 1000

    /**
     * Property initializers and init blocks run in the order they are written, so server is set
     * here, before session and service read server.baseUrl.
     */
    init {
        server = StandInServer(cas, epg).start()
    }

    private val session = LiveTestSession(server.baseUrl, cas, "user@red.fr", "secret")
    /**
     * With doUpdateDuringInit = false, the tests start each download themselves through
     * updateEpg(true).
     */
    private val service = LiveEpgDataServiceImpl(app, LiveTestSession.config(server.baseUrl), session, doUpdateDuringInit = false)

    @After
    fun tearDown() {
        runBlocking { service.reset() }
        server.close()
    }

    @Test
    fun downloadsTheZipAndQueriesItsBroadcasts() = runBlocking {
        epg.setProgrammes(listOf(
            Programme("EpgRefDiffusion::1", "e1", now - 600, now + 1200, "Journal", "Info", picture = "p1.jpg"),
            Programme("EpgRefDiffusion::2", "e1", now + 1200, now + 4800, "Film", "Cinéma"),
            Programme("EpgRefDiffusion::3", "e2", now - 60, now + 60, "Autre chaîne"),
        ))
        assertTrue(service.updateEpg(true) is Outcome.Success)
        assertTrue(File(app.filesDir, "epgdb.sqlite").exists())

        // The window runs from an hour before to two hours after now. It covers both e1 programmes
        // (now-600 to now+4800), and channel e2's programme is excluded by its id.
        val programs = service.getProgramsBetween("e1", (now - 3600) * 1000, (now + 7200) * 1000)
        assertEquals(listOf("Journal", "Film"), programs.map { it.title })
        // Seconds in the file, milliseconds in the app; the image URL joins the version's base.
        assertEquals((now - 600) * 1000, programs[0].startDateMs)
        assertEquals(server.baseUrl + "cdn/img/p1.jpg", programs[0].image)
        // The test expects the part after "::" of "EpgRefDiffusion::1".
        assertEquals("1", programs[0].displayId)
        // Journal runs from now-600 to now+1200, so it is the current programme.
        assertEquals("Journal", service.getNowProgram("e1", checkIfEpgUpToDate = false)?.title)
    }

    @Test
    fun theProgrammesBeforeThePrimeTimeComeInTheirOrder() = runBlocking {
        // Today at 12:00:00, the reference time for the query below.
        val day = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
        // Clones day so that each call leaves day unchanged, and returns epoch seconds.
        fun at(hour: Int, minute: Int = 0) = (day.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) }.timeInMillis / 1000
        epg.setProgrammes(listOf(
            Programme("b1", "e1", at(18), at(19), "Jeu"),
            Programme("b2", "e1", at(19), at(20), "Journal"),
            Programme("b3", "e1", at(20), at(20, 30), "Météo"),
            Programme("b4", "e1", at(20, 30), at(22), "Film", isPrimeTime1 = true),
            Programme("b5", "e1", at(22), at(23), "Débat"),
        ))
        assertTrue(service.updateEpg(true) is Outcome.Success)

        // The expected result holds three programmes before the isPrimeTime1 Film and one after
        // it, all in start-time order.
        val programs = service.getProgramsAroundLocal("e1", day.timeInMillis, 3, 1)
        assertEquals(listOf("Jeu", "Journal", "Météo", "Film", "Débat"), programs.map { it.title })
    }

    @Test
    fun aNewVersionIsDownloadedAndMissingVersionFails() = runBlocking {
        // No programmes have been set, and the update fails before any archive is downloaded.
        assertTrue(service.updateEpg(true) is Outcome.Failure)
        assertEquals(0, epg.zipDownloads)

        epg.setProgrammes(listOf(Programme("b1", "e1", now - 60, now + 60, "Avant")))
        service.updateEpg(true)
        epg.setProgrammes(listOf(Programme("b2", "e1", now - 60, now + 60, "Après")))
        assertTrue(service.updateEpg(true) is Outcome.Success)
        // Each new set of programmes led to one download, so the second call downloaded again
        // instead of reusing the first archive.
        assertEquals(2, epg.zipDownloads)
        assertEquals("Après", service.getProgramAt("e1", now * 1000)?.title)
    }

    @Test
    fun theDownloadedZipIsClosedOnceItsDatabaseIsTakenOut() = runBlocking {
        epg.setProgrammes(listOf(Programme("b1", "e1", now - 60, now + 60, "Journal")))
        assertTrue(service.updateEpg(true) is Outcome.Success)
        // No file handle of the process is left on the archive.
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { Files.readSymbolicLink(it.toPath()).toString() }.getOrNull() }
        assertEquals(emptyList<String>(), open.filter { it.contains("epgDb.zip") })
    }
}
