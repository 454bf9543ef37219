/*
 * Tests the RecordRepository that RecordsFixture's factory returns when callbacks.npvr is off and
 * a box profile is set for LOGIN. The fixture's local server and RpvrHandler act as the box. Each
 * test creates records through createRecord at times around `now`. It then checks three things:
 * the requests the server received, the recordings and sessions the handler holds, and the actions
 * getRecordConflicts allows. `now` is read once when the instance is built, so all times in one
 * test are offsets from the same instant. tearDown closes the fixture.
 */
package app.config

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.model.Outcome
import com.dalrera.android.tv.record.model.Record
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import r7.RecordRepository
import recorddto.CreateRecordRequestDto
import recorddto.DeleteRecordRequestDto
import recorddto.UpdateRecordRequestDto
import recording.RecordAction
import recording.RecordQuota
import recording.RecordRecurrence
import standin.RecordsFixture
import standin.RecordsFixture.Companion.HOUR
import standin.RecordsFixture.Companion.LOGIN
import standin.RpvrHandler
import standin.await
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DaltevelRpvrRecordDataServiceImplTest {

    /**
     * The fixture is configured inside apply, before the repository field below is initialised
     * from its factory.
     */
    private val records = RecordsFixture(ApplicationProvider.getApplicationContext()).apply {
        callbacks.npvr = false
        rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1", infrastructure = "FTTB"))
    }
    private val now = System.currentTimeMillis()
    /**
     * The !! fails construction, and so every test, if the factory gives no repository.
     */
    private val repository: RecordRepository = runBlocking { records.factory.getRecordRepository()!! }

    @After
    fun tearDown() = records.close()

    /**
     * Margins are given in minutes and sent in milliseconds for both start and end (10 becomes
     * 600_000), and begin and end are passed twice. Casting to Success throws if creation failed.
     */
    private fun create(begin: Long, end: Long, recurrence: RecordRecurrence? = null, marginMinutes: Long = 0): Record = runBlocking {
        val outcome = repository.createRecord(
            CreateRecordRequestDto("42", null, begin, end, recurrence, "Match", marginMinutes * 60_000, marginMinutes * 60_000, begin, end)
        )
        (outcome as Outcome.Success).value
    }

    @Test
    fun weeklyRecordIsSentWithItsDayAndMarginsAndListed() = runBlocking {
        val begin = now + 24 * HOUR
        create(begin, begin + HOUR, RecordRecurrence.WEEKLY, 10)
        val body = records.server.received.single { it.method == "POST" }.text
        // The expected day is that of begin minus the 10-minute margin, in the default time zone.
        // For example, a begin at 00:05 on a Tuesday starts at 23:55 on Monday, so "monday" is
        // expected.
        val day = Calendar.getInstance().apply { timeInMillis = begin - 600_000 }
            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.ENGLISH)!!.lowercase()
        assertTrue(body, body.contains("\"recurrenceType\":\"weekly\"") && body.contains("\"recurrenceDay\":\"$day\""))
        // Waits for the first non-empty list; single() also checks that exactly one record is
        // listed.
        val listed = repository.observeRecords().await { it.isNotEmpty() }.single()
        assertEquals(RecordRecurrence.WEEKLY, listed.recordRecurrence)
        // The listed start is begin minus the margin, truncated to whole seconds: 10_000_700_500 −
        // 600_000 = 10_000_100_500, which becomes 10_000_100_000.
        assertEquals((begin - 600_000) / 1000 * 1000, listed.beginTimestamp)
        val quota = (repository.observeRecordEvents().await() as Outcome.Success).value
        assertEquals(RecordQuota.QuotaUnit.BYTE_SPACE, quota.quotaType)
        // With one record scheduled, less than the full capacity is reported as available.
        assertTrue(quota.availableCapacity < quota.fullCapacity)
    }

    @Test
    fun scheduledRecordIsCancelledAndOngoingOneIsStoppedNotDeleted() = runBlocking {
        val scheduled = create(now + HOUR, now + 2 * HOUR)
        val ongoing = create(now - HOUR, now + HOUR)
        // A record already under way offers STOP as its only action.
        assertEquals(listOf(RecordAction.STOP), repository.getRecordConflicts(repository.getRecordsByIds(listOf(ongoing.recordingId))!!.single()))
        assertTrue(repository.deleteRecord(DeleteRecordRequestDto(scheduled)) is Outcome.Success)
        // Cancelling the scheduled record sends exactly one DELETE to a path ending in /cancel.
        assertEquals(1, records.calls("DELETE", "/cancel"))
        // Deleting the ongoing record is refused while it is still recording.
        val refused = repository.deleteRecords(listOf(DeleteRecordRequestDto(repository.getRecordsByIds(listOf(ongoing.recordingId))!!.single())))
        assertTrue(refused is Outcome.Failure)
        assertTrue(repository.stopRecord(ongoing.recordingId) is Outcome.Success)
        // Stopping keeps the recording on the box; only after that does DELETE become an allowed
        // action and remove it.
        assertEquals(listOf(ongoing.recordingId), records.rpvr.recordingIds(LOGIN))
        val stopped = repository.getRecordsByIds(listOf(ongoing.recordingId))!!.single()
        assertTrue(RecordAction.DELETE in repository.getRecordConflicts(stopped))
        assertTrue(repository.deleteRecord(DeleteRecordRequestDto(stopped)) is Outcome.Success)
        assertTrue(records.rpvr.recordingIds(LOGIN).isEmpty())
    }

    @Test
    fun scheduledRecordIsCancelledWhenTheBoxAnswersNoContent() = runBlocking {
        // Makes the handler answer without a body; the cancel must still count as a success.
        records.rpvr.noContent = true
        val scheduled = create(now + HOUR, now + 2 * HOUR)
        assertTrue(repository.deleteRecord(DeleteRecordRequestDto(scheduled)) is Outcome.Success)
        assertTrue(records.rpvr.recordingIds(LOGIN).isEmpty())
    }

    @Test
    fun playbackSessionIsOpenedAndClosedOnTheBox() = runBlocking {
        val record = create(now - HOUR, now + HOUR)
        val session = (repository.openSession(record) as Outcome.Success).value
        assertEquals(1, records.rpvr.openSessions().size)
        // The stream URL is built from the server base URL and the recording id.
        assertEquals(records.server.baseUrl + "streams/${record.recordingId}/manifest.mpd", session.recordStreams.single().getUrl())
        assertTrue(repository.closeSession(record.recordingId, session.sessionId) is Outcome.Success)
        assertTrue(records.rpvr.openSessions().isEmpty())
    }

    @Test
    fun boxRecordsCannotBeEditedAndStopNeedsFttb() = runBlocking {
        val record = create(now + HOUR, now + 2 * HOUR)
        // Any edit of a box record fails, whatever the new values.
        assertTrue(repository.editRecord(UpdateRecordRequestDto(record.recordingId, 0, 0, null, 0, 0)) is Outcome.Failure)
        records.rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1", infrastructure = "FTTH"))
        // reset makes the repository pick up the changed profile. With FTTH, an ongoing record no
        // longer offers STOP, unlike the FTTB case in the earlier test.
        repository.reset()
        val ongoing = create(now - HOUR, now + HOUR)
        assertFalse(RecordAction.STOP in repository.getRecordConflicts(ongoing))
    }
}
