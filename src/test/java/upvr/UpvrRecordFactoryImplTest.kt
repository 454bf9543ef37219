package upvr

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.config.DaltevelRpvrRecordDataServiceConfig
import app.settings.AppInfo
import kotlinx.coroutines.runBlocking
import npvr.dataservice.DaltevelNpvrRecordDataServiceConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import r7.RecordRepository.RecordType
import standin.NpvrHandler
import standin.RecordCallbacks
import standin.RpvrHandler
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpvrRecordFactoryImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val npvr = NpvrHandler { if (it == TOKEN) LOGIN else null }
    private val rpvr = RpvrHandler { if (it == TOKEN) LOGIN else null }
    private val server = StandInServer(npvr, rpvr).start()
    private val callbacks = RecordCallbacks(TOKEN)

    /** The factory as the injector builds it: both recorders supported, configs from the base URL. */
    private val factory = run {
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        val settings = AppInfo(app)
        UpvrRecordFactoryImpl(
            app.applicationContext,
            UpvrRecordFactoryConfig(
                true, callbacks, DaltevelNpvrRecordDataServiceConfig("gen8", "android", settings.serviceUrl("daltevel"), settings.baseUrl),
                true, callbacks, DaltevelRpvrRecordDataServiceConfig("gen8", "android", settings.serviceUrl("daltevel"), settings.baseUrl)
            )
        )
    }

    @After
    fun tearDown() {
        runBlocking { factory.reset() }
        server.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
    }

    @Test
    fun npvrAccountGetsTheNetworkRecorderUntilReset() = runBlocking {
        val repository = factory.getRecordRepository()!!
        assertEquals(RecordType.NPVR, repository.type)
        callbacks.npvr = false
        assertSame(repository, factory.getRecordRepository())
        factory.reset()
        rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1"))
        assertEquals(RecordType.RPVR, factory.getRecordRepository()!!.type)
    }

    @Test
    fun noRecorderWithoutNpvrOptionAndWithoutBox() = runBlocking {
        callbacks.npvr = false
        assertNull(factory.getRecordRepository())
        rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1", pvr = false))
        factory.reset()
        assertNull(factory.getRecordRepository())
    }

    @Test
    fun boxRecorderNeedsALiveLandline() = runBlocking {
        callbacks.npvr = false
        callbacks.landline = false
        rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1"))
        assertNull(factory.getRecordRepository())
    }

    companion object {
        const val TOKEN = "token-alice"
        const val LOGIN = "alice@red.fr"
    }
}
