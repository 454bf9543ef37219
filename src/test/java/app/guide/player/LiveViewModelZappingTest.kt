/*
 * Checks LiveViewModel's channel walk against a local server that serves four live channels listed
 * out of number order, one of them without access. The view model is built from the real EPG and
 * channel services, a feature config with empty URLs, and settings running on its own executors.
 * It also gets an account proxy that fails on any call. The channels are fetched once before the
 * view model is built, so its lookups see all four.
 */
package app.guide.player

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.account.auth.AccountRepository
import app.account2.Gen8StreamDataService
import app.epg.service.LiveChannelsDataServiceImpl
import app.epg.service.LiveEpgDataServiceImpl
import app.epg.service.LiveTestSession
import app.executor.TaskExecutors
import app.features.FeatureConfig
import app.settings.Gen8SettingsProvider
import java.lang.reflect.Proxy
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CasHandler
import standin.LiveChannelsHandler
import standin.LiveChannelsHandler.Service
import standin.StandInServer

/** Zapping as the live player asks for it: next / previous channel by number, wrapping round. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveViewModelZappingTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The only credentials the CAS handler accepts, which are the ones the session below signs in
     * with.
     */
    private val cas = CasHandler(mapOf("user@red.fr" to "secret"), appSecretRequired = false)
    /**
     * The order is deliberately not by number, so the results show that the walk sorts by zapping
     * number. With access, the numbers are 1, 2 and 5; channel 7 is skipped. Next from 2 is 5;
     * next from 5 skips 7 and wraps to 1. Previous from 5 is 2; previous from 1 wraps to 5.
     */
    private val plan = LiveChannelsHandler(cas).setServices(listOf(
        Service("s5", "u5", "e5", "Cinq", zappingId = 5),
        Service("s1", "u1", "e1", "Une", zappingId = 1),
        Service("s7", "u7", "e7", "Sept", zappingId = 7, access = false),
        Service("s2", "u2", "e2", "Deux", zappingId = 2),
    ))
    /**
     * start() returns the server, so the field holds a running instance whose base URL the session
     * and config use.
     */
    private val server = StandInServer(cas, plan).start()
    private val session = LiveTestSession(server.baseUrl, cas, "user@red.fr", "secret")
    private val config = LiveTestSession.config(server.baseUrl)
    /**
     * The same channel service is passed both to the view model and to the stream service, so both
     * read the list fetched in the test.
     */
    private val channels = LiveChannelsDataServiceImpl(app, config, session)

    /**
     * Only the three default URLs are overridden, each with an empty string.
     */
    private val features = object : FeatureConfig() {
        override fun getDefaultSubscriptionUrl() = ""
        override fun getDefaultCgvUrl() = ""
        override fun getDefaultSecurityUrl() = ""
    }

    /** Zapping never reaches the account; any call to it fails the test. */
    private val account = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AccountRepository::class.java)) { _, m, _ ->
        throw AssertionError("account called: ${m.name}")
    } as AccountRepository

    /**
     * The network work runs on a cached pool, and the disk work runs on one thread, so disk tasks
     * run one at a time.
     */
    private object Background : TaskExecutors {
        override val networkExecutor: Executor = Executors.newCachedThreadPool()
        override val diskExecutor: Executor = Executors.newSingleThreadExecutor()
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun nextAndPreviousWalkByNumberAndWrap() {
        runBlocking { channels.updateChannels(true) }
        val vm = LiveViewModel(
            LiveEpgDataServiceImpl(app, config, session, doUpdateDuringInit = false),
            channels, account, features, Gen8SettingsProvider(app, Background),
            Gen8StreamDataService(channels, null, features),
        )
        // Next: up by number; 7 has no access, so from 5 it wraps to 1.
        assertEquals(5, vm.getChannelByNumberFallback(2)?.getNumber())
        // From 5, the next number with access wraps to 1.
        assertEquals(1, vm.getChannelByNumberFallback(5)?.getNumber())
        // Previous: down by number; from 1 it wraps to the highest channel with access.
        assertEquals(2, vm.getChannelByNumber(5)?.getNumber())
        // From 1, the previous channel wraps to 5, the highest number with access.
        assertEquals(5, vm.getChannelByNumber(1)?.getNumber())
    }
}
