/*
 * Exercises the record repository end to end under Robolectric. Each test schedules broadcasts on
 * the npvr handler of a RecordsFixture, calls the repository's suspend and observable methods, and
 * checks both the returned Outcome and the requests the fixture recorded. The create helper
 * registers a broadcast and then asks the repository to record it, so every scheduled record has a
 * matching broadcast on channel "epg-1". Observables are read through await, which takes the first
 * value passing its predicate. JUnit builds a fresh instance per test, so each test gets its own
 * fixture and repository, and tearDown closes the fixture afterwards.
 */
package npvr.dataservice

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.model.ApiResult
import app.model.Outcome
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordProgramStatus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import r7.RecordRepository
import recorddto.ChannelRightsDto
import recorddto.CreateRecordRequestDto
import recorddto.DeleteRecordRequestDto
import recorddto.RecordKey
import recorddto.UpdateRecordRequestDto
import recording.DefaultMargins
import recording.RecordAction
import recording.RecordMarginSteps
import recording.RecordError
import recording.RecordQuota
import standin.NpvrHandler
import standin.RecordsFixture
import standin.RecordsFixture.Companion.HOUR
import standin.RecordsFixture.Companion.LOGIN
import standin.await

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DaltevelNpvrV3RecordDataServiceImplTest {

    private val records = RecordsFixture(ApplicationProvider.getApplicationContext())
    /**
     * Read once per test instance, so every timestamp within a test is offset from the same
     * instant, and the past, ongoing and future slots below are whole HOUR steps around it.
     */
    private val now = System.currentTimeMillis()
    /**
     * Fetched inside runBlocking from the fixture's factory; the !! makes construction of the test
     * instance fail if the factory returns null.
     */
    private val repository: RecordRepository = runBlocking { records.factory.getRecordRepository()!! }

    @After
    fun tearDown() = records.close()

    /**
     * Registers a broadcast on channel "epg-1" titled "News <id>"; create calls this first, so the
     * handler knows the programme it is then asked to record.
     */
    private fun broadcast(id: String, begin: Long, end: Long) =
        records.npvr.addBroadcast(NpvrHandler.Broadcast(id, "epg-1", "News $id", begin, end))

    /**
     * Both margins are given in minutes and sent in milliseconds, so the default 5 becomes 300_000
     * on each side. The cast throws ClassCastException when the repository answers with a failure,
     * which fails the calling test.
     */
    private fun create(id: String, begin: Long, end: Long, marginMinutes: Long = 5): Record = runBlocking {
        broadcast(id, begin, end)
        val outcome = repository.createRecord(
            CreateRecordRequestDto("epg-1", id, begin, end, null, "News $id", marginMinutes * 60_000, marginMinutes * 60_000, begin, end)
        )
        (outcome as Outcome.Success).value
    }

    @Test
    fun createdRecordIsListedScheduledAndCountsInTheQuota() = runBlocking {
        create("b1", now + HOUR, now + 2 * HOUR)
        // The wait skips the empty initial list, and single() also checks that exactly one record
        // exists; the listed begin is the broadcast begin less the 300_000 ms margin.
        val listed = repository.observeRecords().await { it.isNotEmpty() }.single()
        assertEquals(now + HOUR - 300_000, listed.beginTimestamp)
        assertEquals(300_000L, listed.beginMargin)
        // The status may first read RECORD_ACTION_PENDING, so the wait skips that value before the
        // check.
        val status = repository.getProgramRecordStatus(RecordKey("b1", "epg-1", now + HOUR, now + 2 * HOUR))
            .await { it.status != RecordProgramStatus.Status.RECORD_ACTION_PENDING }
        assertEquals(RecordProgramStatus.Status.RECORD_SCHEDULED, status.status)
        // 600 minus 530 is 70 minutes, which matches one hour of programme plus the two
        // five-minute margins.
        val quota = (repository.observeRecordEvents().await() as Outcome.Success).value
        assertEquals(RecordQuota(RecordQuota.QuotaUnit.MINUTES, 600, 530), quota)
    }

    @Test
    fun programmeStatusFollowsChannelRightsAndRecords() = runBlocking {
        // Builds the key from the id, channel "epg-1" and the slot, then waits past the pending
        // state and returns the final status.
        fun status(id: String, begin: Long, end: Long) = repository.getProgramRecordStatus(RecordKey(id, "epg-1", begin, end))
            .await { it.status != RecordProgramStatus.Status.RECORD_ACTION_PENDING }.status
        // With no record, a future slot is expected to be recordable and a past one terminated.
        assertEquals(RecordProgramStatus.Status.PROGRAM_RECORDABLE, status("b1", now + HOUR, now + 2 * HOUR))
        assertEquals(RecordProgramStatus.Status.PROGRAM_TERMINATED, status("b0", now - 2 * HOUR, now - HOUR))
        // Zero margins keep the record's window on a slot that started an hour ago and ends in an
        // hour, so it is already recording.
        create("b2", now - HOUR, now + HOUR, 0)
        assertEquals(RecordProgramStatus.Status.RECORD_RECORDING, status("b2", now - HOUR, now + HOUR))
        // The rights callback applies to later lookups: access without npvr gives
        // CHANNEL_NOT_RECORDABLE, npvr without access gives CHANNEL_WITH_NO_ACCESS.
        records.callbacks.rights = { ChannelRightsDto(it, hasAccess = true, isNpvr = false) }
        assertEquals(RecordProgramStatus.Status.CHANNEL_NOT_RECORDABLE, status("b3", now + HOUR, now + 2 * HOUR))
        records.callbacks.rights = { ChannelRightsDto(it, hasAccess = false, isNpvr = true) }
        assertEquals(RecordProgramStatus.Status.CHANNEL_WITH_NO_ACCESS, status("b4", now + HOUR, now + 2 * HOUR))
    }

    @Test
    fun syncIsThrottledUnlessForcedAfterASecond() = runBlocking {
        // Two plain calls and one forced call within the first second still produce a single GET;
        // only the forced call after the 1100 ms sleep reaches the server again.
        repository.updateRecords()
        repository.updateRecords()
        repository.updateRecords(true)
        assertEquals(1, records.calls("GET", "/subscriber/recordings"))
        Thread.sleep(1100)
        repository.updateRecords(true)
        assertEquals(2, records.calls("GET", "/subscriber/recordings"))
    }

    @Test
    fun severalRecordsAreDeletedAtOnce() = runBlocking {
        val first = create("b1", now + HOUR, now + 2 * HOUR)
        val second = create("b2", now + 3 * HOUR, now + 4 * HOUR)
        // Both deletions travel in one DELETE request, and afterwards neither the server nor the
        // repository's observed list holds a record.
        val outcome = repository.deleteRecords(listOf(DeleteRecordRequestDto(first), DeleteRecordRequestDto(second)))
        assertTrue(outcome is Outcome.Success)
        assertEquals(1, records.calls("DELETE", "/subscriber/recordings"))
        assertTrue(records.npvr.recordingIds(LOGIN).isEmpty())
        assertTrue(repository.observeRecords().await().isEmpty())
    }

    @Test
    fun marginsOfAScheduledRecordAreEdited() = runBlocking {
        val record = create("b1", now + HOUR, now + 2 * HOUR)
        // The arguments after the null are the end margin (600_000) and then the begin margin
        // (120_000), as the assertions show: begin becomes now + HOUR - 120_000.
        val outcome = repository.editRecord(UpdateRecordRequestDto(record.recordingId, now + HOUR, now + 2 * HOUR, null, 600_000, 120_000))
        assertEquals(now + HOUR - 120_000, (outcome as Outcome.Success).value.beginTimestamp)
        // The wait skips lists still showing the old 300_000 end margin until the edit reaches the
        // observed records.
        assertEquals(600_000L, repository.observeRecords().await { it.single().endMargin != 300_000L }.single().endMargin)
    }

    @Test
    fun ongoingRecordIsStoppedAndEndedOneIsKept() = runBlocking {
        val ongoing = create("b1", now - HOUR, now + HOUR, 0)
        // A record whose slot started an hour ago offers STOP; once stopped, its stored end is at
        // or before the current time.
        assertTrue(RecordAction.STOP in repository.getRecordConflicts(ongoing))
        assertTrue(repository.stopRecord(ongoing.recordingId) is Outcome.Success)
        val stopped = repository.getRecordsByIds(listOf(ongoing.recordingId))!!.single()
        assertTrue(stopped.endTimestamp <= System.currentTimeMillis())

        // An ended record offers KEEP; keeping clears its expiry, and the refreshed record no
        // longer offers KEEP.
        val ended = create("b2", now - 3 * HOUR, now - 2 * HOUR, 0)
        assertTrue(RecordAction.KEEP in repository.getRecordConflicts(ended))
        val kept = (repository.keepRecord(ended) as Outcome.Success).value
        assertNull(kept.expireTimestamp)
        assertFalse(RecordAction.KEEP in repository.getRecordConflicts(repository.getRecordsByIds(listOf(ended.recordingId))!!.single()))
    }

    @Test
    fun defaultMarginsComeFromTheRecorderUntilSetInTheApp() = runBlocking {
        // Margins and step lists come from the recorder's settings, fetched once: the settings GET
        // count stays at 1 across all four calls, and setting a start margin in the app replaces
        // only the start value.
        assertEquals(DefaultMargins(5, 15), repository.getDefaultMargins())
        assertEquals(RecordMarginSteps(listOf(0, 5, 10), listOf(0, 5, 10, 15, 20, 25, 30)), repository.getRecordSettings())
        repository.setDefaultStartMargin(10)
        assertEquals(DefaultMargins(10, 15), repository.getDefaultMargins())
        assertEquals(1, records.calls("GET", "/subscriber/settings"))
    }

    @Test
    fun expirationPolicyIsApprovedOnce() = runBlocking {
        // Storage info starts unapproved with 30 days of retention and reports approved once
        // removeAllRecords has succeeded.
        assertFalse(repository.getStorageInfo().approved)
        assertEquals(30, repository.getStorageInfo().howManyDaysRecordsAreKept)
        assertTrue(repository.removeAllRecords() is Outcome.Success)
        assertTrue(repository.getStorageInfo().approved)
    }

    @Test
    fun recordingIsPlayedFromItsStream() = runBlocking {
        // The stream URL is the server base plus streams/<recordingId>/manifest.mpd, in dash
        // format.
        val record = create("b1", now - 2 * HOUR, now - HOUR, 0)
        val session = (repository.openSession(record) as Outcome.Success).value
        assertEquals(records.server.baseUrl + "streams/${record.recordingId}/manifest.mpd", session.recordStreams.single().getUrl())
        assertEquals("dash", session.recordStreams.single().getFormat())
    }

    @Test
    fun refusalsOfTheRecorderComeBackAsErrors() = runBlocking {
        create("b1", now + HOUR, now + 2 * HOUR)
        // Repeating a create for b1 is refused by the server, and the refusal arrives as
        // ApiResult.WsError carrying a RecordError.
        val again = repository.createRecord(CreateRecordRequestDto("epg-1", "b1", now + HOUR, now + 2 * HOUR, null, "News", 0, 0, now + HOUR, now + 2 * HOUR))
        val error = ((again as Outcome.Failure).error as ApiResult.WsError).wsError
        assertEquals("NPVR_RECORDING_ALREADY_EXISTS", (error as RecordError).message)

        // Without a token, the delete is reported as an AppError rather than a WsError, and the
        // server still holds its one recording.
        records.callbacks.token = null
        val signedOut = repository.deleteRecord(DeleteRecordRequestDto(repository.observeRecords().await().single()))
        assertEquals("abort_not_authenticated", (((signedOut as Outcome.Failure).error as ApiResult.AppError).appError as RecordError).message)
        assertEquals(1, records.npvr.recordingIds(LOGIN).size)
    }
}
