/*
 * Builds ConfigDataServiceImpl on a local server that serves ConfigHandler's rules under
 * "config/", with a ServiceLineSource giving a plain OkHttpClient and a ReportObserver that
 * overrides nothing. Tests set rules per service name and then map Subscription lines to
 * AccessStatus through the save, fetch and update calls. status() unwraps a Success and throws a
 * cast error on anything else. tearDown resets the service before closing the server.
 */
package app.config2

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.access.AccessStatus
import app.access.ServiceError
import app.model.ApiResult
import app.model.Outcome
import app.subscription.Subscription
import config.api.ReportObserver
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import privacy.repository.ServiceLineSource
import standin.ConfigHandler
import standin.ConfigHandler.Rule
import standin.StandInServer

/**
 * The per-service access rules read from the remote configuration file, as the injector builds
 * the service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val config = ConfigHandler()
    private val server = StandInServer(config).start()
    private val service = ConfigDataServiceImpl(app, ConfigDataServiceOptions(server.baseUrl + "config/"), object : ServiceLineSource {
        override fun getHttpClient(withCache: Boolean) = OkHttpClient()
        override val reportObserver = object : ReportObserver {}
    })

    private fun Outcome<AccessStatus, *>.status() = (this as Outcome.Success).value

    @After
    fun tearDown() {
        runBlocking { service.reset() }
        server.close()
    }

    @Test
    fun accessFollowsTheRulesOfEachService() = runBlocking {
        // The same active mobile line gets AUTHORIZED from the save call and BLOCKED from the
        // fetch call. The two calls therefore resolve against different service entries of this
        // file.
        config.setService("tvi", authorized = listOf(Rule("RED", listOf("MOBILE", "LANDLINE"))))
            .setService("rentPurchase", authorized = emptyList(), blocked = listOf(Rule("RED", listOf("MOBILE"))))
        val mobile = Subscription.Mobile("RED", Subscription.Status2.ACTIVE)

        assertEquals(AccessStatus.AUTHORIZED, service.saveServiceConsent(mobile).status())
        assertEquals(AccessStatus.BLOCKED, service.fetchServiceConsent(mobile).status())
        // Matching no rule redirects; a suspended line is suspended whatever the rules.
        assertEquals(AccessStatus.REDIRECTED, service.saveServiceConsent(Subscription.Landline("OTHER", Subscription.Status2.ACTIVE)).status())
        assertEquals(AccessStatus.SUSPENDED, service.saveServiceConsent(Subscription.Mobile("RED", Subscription.Status2.SUSPENDED)).status())
        // The file is read once a day: one request for all of the above.
        assertEquals(1, server.received.size)
    }

    @Test
    fun serviceMissingFromTheFileIsAnError() = runBlocking {
        config.setService("tvi", authorized = emptyList())
        // Only "tvi" is published here, so the entry this call reads is absent from the file.
        val result = service.updateServiceConsent(Subscription.Mobile("RED", Subscription.Status2.ACTIVE))
        // The failure is unwrapped twice: Outcome.Failure, then the WsError it carries.
        assertEquals(ServiceError.UNKNOWN, ((result as Outcome.Failure).error as ApiResult.WsError<*>).wsError)
    }
}
