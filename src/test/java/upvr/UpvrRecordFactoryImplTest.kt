package upvr

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import r7.RecordRepository.RecordType
import standin.RecordsFixture
import standin.RecordsFixture.Companion.LOGIN
import standin.RpvrHandler

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpvrRecordFactoryImplTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own fixture and server, closed
     * in tearDown.
     */
    private val records = RecordsFixture(ApplicationProvider.getApplicationContext())
    private val factory = records.factory

    @After
    fun tearDown() = records.close()

    @Test
    fun npvrAccountGetsTheNetworkRecorderUntilReset() = runBlocking {
        val repository = factory.getRecordRepository()!!
        assertEquals(RecordType.NPVR, repository.type)
        // Turning the option off has no effect until reset: the same instance comes back.
        records.callbacks.npvr = false
        assertSame(repository, factory.getRecordRepository())
        factory.reset()
        // After reset, a box profile with a recorder yields the box repository.
        records.rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1"))
        assertEquals(RecordType.RPVR, factory.getRecordRepository()!!.type)
    }

    @Test
    fun noRecorderWithoutNpvrOptionAndWithoutBoxRecorder() = runBlocking {
        records.callbacks.npvr = false
        assertNull(factory.getRecordRepository())
        factory.reset()
        // A box whose profile says it has no recorder still gives no repository.
        records.rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1", pvr = false))
        assertNull(factory.getRecordRepository())
    }

    @Test
    fun aTokenTheBoxRecorderRefusesAsExpiredIsRenewed() = runBlocking {
        records.callbacks.npvr = false
        records.rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1"))
        val repository = factory.getRecordRepository()!!
        records.callbacks.token = "expired"
        repository.updateRecords(forceUpdate = true)
        assertEquals(1, records.callbacks.refreshes)
    }

    @Test
    fun boxRecorderNeedsALiveLandline() = runBlocking {
        records.callbacks.npvr = false
        records.callbacks.landline = false
        records.rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1"))
        assertNull(factory.getRecordRepository())
        // No profile request was sent: the live-landline check comes before the box recorder is
        // asked.
        assertEquals(0, records.calls("GET", "/pvr/profile"))
    }
}
