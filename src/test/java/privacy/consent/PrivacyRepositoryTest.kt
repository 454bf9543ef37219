/*
 * Checks PrivacyRepository against a local privacy server. setUp builds the PrivacyManager
 * singleton with the test's executors, configuration and token listener, then wraps its instance
 * in the repository. The repository answers through LiveData filled on background executors, which
 * await reads while pumping the main looper. The tests cover a full consent round trip and the
 * delay before the next request, a line the server refuses, and a line the token listener does not
 * know.
 */
package privacy.consent

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import app.executor.TaskExecutors
import app.lock2.GroupLockManager
import app.model.RatingPrompt
import app.model.Review
import app.model.TimeWindow
import app.settings.AppInfo
import com.dalrera.android.services.common.api.data.Status
import config.SdkConfig
import config.api.RemoteConfig
import config.api.ReportObserver
import dalrera.privacy.PrivacyConfiguration
import dalrera.privacy.PrivacyManager
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import privacy.PrivacyTextSource
import privacy.model.PrivacyDataAnswer
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession
import standin.PrivacyHandler
import standin.PrivacyHandler.Question
import standin.StandInServer
import webservice.WebServiceFlavor
import xms.injector.XmsInjector
import xms.injector.XmsInjectorConfig
import java.util.concurrent.Executor
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivacyRepositoryTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The server accepts TOKEN and asks the REQUEST_OPTIN_ALL questions RECO and then ADS, in that
     * order.
     */
    private val privacy = PrivacyHandler(TOKEN)
        .ask("REQUEST_OPTIN_ALL", "Your choices", "We use your data to...",
            Question("RECO", "Recommendations"), Question("ADS", "Targeted ads"))
    private val server = StandInServer(privacy).start()
    private val session = PrivacySession(LINE, "Alice")

    /** The privacy service as PrivacyDataServiceHolder creates it. */
    private lateinit var service: PrivacyRepository

    @Before
    fun setUp() {
        // Set before anything below is built, so the SDK talks to this test's server.
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        // the privacy SDK as NormeRenApplication.initServices builds it
        val sdkConfig = SdkConfig.builder()
            .setContext(app)
            .setAppExecutors(BackgroundExecutors)
            .setTimeoutMs(1500)
            .setXmsInjector(XmsInjector(app, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS)))
            .build()
        val privacyConfiguration = PrivacyConfiguration
            .newBuilder()
            .setWebServiceFlavor(WebServiceFlavor.PROD)
            .setPrivacySource("smartphone")
            .setGelType(PrivacyConfiguration.GelType.USER)
            .setGelDurationForRequestConsents(1440)
            .setGelDurationForStatusConsents(1440)
            .build()
        // Must be built before getInstance is called below; its listener decides, per line, which
        // token is sent, if any.
        PrivacyManager
            .builder()
            .applicationSettings(sdkConfig)
            .httpClient(OkHttpClient())
            .configuration(privacyConfiguration)
            .tagging(NoRemoteConfig)
            .monitoring(GroupLockManager(app, null))
            .reporting(object : ReportObserver {})
            .listener(ActiveLineToken)
            .build()
        service = PrivacyRepository(PrivacyManager.getInstance(), PrivacyRepository.RepositoryType.PRIVACY, NoRemoteConfig)
    }

    @After
    fun tearDown() {
        server.close()
        // Clears the base URL so that it does not carry over to later tests in the same process.
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
    }

    @Test
    fun consentStepIsAskedThenTheAnswerIsSentAndTheNextRequestWaitsForTheDelay() {
        // The title and the purposes come back in the order the server asked them.
        val config = service.getPrivacyForParcours(session, PrivacyParcours.REQUEST_OPTIN_ALL).await()!!
        assertEquals("Your choices", config.title)
        assertEquals(listOf("RECO", "ADS"), config.privacyPurposeList.map { it.typeConsent })

        // onEach sets newValue in place, making RECO true and every other purpose false, and the
        // list is then copied into the answer.
        val answer = PrivacyDataAnswer(config.privacyPurposeList.onEach { it.newValue = it.typeConsent == "RECO" }.toMutableList())
        // Release comes before the answer is sent, and the delay checked further down counts from
        // it.
        service.release(session)
        assertNotNull(service.getPrivacy(session, answer).await())
        assertEquals(mapOf("RECO" to true, "ADS" to false), privacy.consentsOf(LINE))

        // released less than the configured 1440 minutes ago: no request, a null answer
        val calls = server.received.size
        assertNull(service.getPrivacyForParcours(session, PrivacyParcours.REQUEST_OPTIN_ALL).await())
        assertEquals(calls, server.received.size)
        // an explicit delay of 0 asks again, and nothing is left to ask
        assertFalse(service.getPrivacyForParcours(session, PrivacyParcours.REQUEST_OPTIN_ALL, 0).await()!!.hasConsentQuestions())
    }

    @Test
    fun aLineTheServiceRefusesIsNotAskedAnyMore() {
        // another line than the other tests', as the app's settings store outlives a test
        val refused = PrivacySession(REFUSED_LINE, null)
        // The line is marked refused on the server before the first request, and the repository
        // then drops its session, as hasSession shows.
        privacy.refuseLine(REFUSED_LINE)
        assertNull(service.getPrivacyForParcours(refused, PrivacyParcours.REQUEST_OPTIN_ALL).await())
        assertFalse(service.hasSession(refused))

        val calls = server.received.size
        // Even a zero delay sends nothing once the line has been refused.
        assertNull(service.getPrivacyForParcours(refused, PrivacyParcours.REQUEST_OPTIN_ALL, 0).await())
        assertEquals(calls, server.received.size)
    }

    @Test
    fun anotherLineThanTheActiveOneSendsNothing() {
        // 0600000000 is not one of ActiveLineToken's lines, so no token is found and the server
        // receives no request at all.
        assertNull(service.getPrivacyForParcours(PrivacySession("0600000000", null), PrivacyParcours.REQUEST_OPTIN_ALL).await())
        assertEquals(0, server.received.size)
    }

    /** Waits, running the main looper, until the background task has posted its value. */
    private fun <T> LiveData<T>.await(): T? {
        // received tells a posted null apart from no value yet.
        var result: T? = null
        var received = false
        val observer = Observer<T> { result = it; received = true }
        // observeForever needs no lifecycle owner; the observer is removed again before returning.
        observeForever(observer)
        val deadline = System.currentTimeMillis() + 20_000
        // Sleeps 10 ms for the background thread, then runs the queued main-looper tasks, which is
        // where posted values reach the observer; it gives up after 20 seconds.
        while (!received && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        removeObserver(observer)
        // Throws IllegalStateException when nothing was posted in time, while a posted null is
        // returned as null.
        check(received) { "no value posted" }
        return result
    }

    /** The token of the active line only, as the injector's privacy listener gives it. */
    private object ActiveLineToken : PrivacyTextSource {
        /**
         * TOKEN matches the one given to PrivacyHandler; any line other than these two yields
         * null.
         */
        override suspend fun loadPrivacyText(privacySession: PrivacySession): String? =
            if (privacySession.identifiant in listOf(LINE, REFUSED_LINE)) TOKEN else null
    }

    private object BackgroundExecutors : TaskExecutors {
        override val networkExecutor: Executor = Executors.newCachedThreadPool()
        override val diskExecutor: Executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Every LiveData stays empty, each value falls back to its default, and isLoaded reports true.
     */
    private object NoRemoteConfig : RemoteConfig {
        override fun observeStatus(): LiveData<Status> = MutableLiveData()
        override fun observeErrors(): LiveData<TimeWindow> = MutableLiveData()
        override fun observeUpdates(): LiveData<RatingPrompt> = MutableLiveData()
        override fun addListener(listener: Review) {}
        override fun refresh() {}
        override fun isLoaded(): Boolean = true
        override fun loadConfigurationValue(key: String, defaultValue: String?): String? = defaultValue
        override fun getValue(key: String, defaultValue: String?): LiveData<String> = MutableLiveData()
    }

    companion object {
        const val LINE = "0612345678"
        const val REFUSED_LINE = "0687654321"
        const val TOKEN = "cas-token-42"
    }
}
