package faq.dataservice

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.faq.ServiceFactory
import app.settings.AppInfo
import com.dalrera.android.tv.faq.model.FaqDetails
import com.dalrera.android.tv.faq.model.FaqEntry
import config.api.ReportObserver
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.FaqHandler
import standin.FaqHandler.Detail
import standin.FaqHandler.Entry
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FaqDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Besides plain entries, it holds an entry whose static key the service does not support and a
     * button without a URL; neither appears in the expected entries below.
     */
    private val faq = FaqHandler().publish(
        app.packageName, "v3", "mobile",
        Entry(header = "Channels"),
        Entry(entry = "Channel list", static_key = "help_key_service_list"),
        Entry(entry = "Old page", static_key = "help_key_removed"),
        Entry(entry = "Why is a channel missing?", key = "missing_channel", details = listOf(
            Detail("title", "Missing channel"),
            Detail("description", "Check your options."),
            Detail("button", "Open the shop", "https://shop.example/options"),
            Detail("button", "No link"),
        )),
    )
    private val server = StandInServer(faq).start()
    private val defaults = listOf(FaqEntry.FaqStaticEntry("Report a bug", "help_key_report_bug"))

    /**
     * Runs after the server property above is initialised, so the base URL is set before any
     * service is built.
     */
    init {
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
    }

    /** The FAQ service as the injector creates it, with the help keys the app supports. */
    private fun service(version: String = "v3") = FaqDataServiceImpl(
        app,
        FaqDataServiceConfig(app.packageName, version, FaqDataServiceConfig.Platform.MOBILE,
            listOf("help_key_service_list", "help_key_report_bug"), defaults),
        object : ServiceFactory {
            // No report observer, and a plain client whatever withCache asks for.
            override fun getReportObserver(): ReportObserver? = null
            override fun getHttpClient(withCache: Boolean): OkHttpClient = OkHttpClient()
        }
    )

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
    }

    @Test
    fun entriesAreFetchedThenServedFromTheCacheUntilTheVersionChanges() = runBlocking {
        service().refreshFaq()
        val entries = service().getFaqEntries()
        assertEquals(
            listOf(
                FaqEntry.FaqHeaderEntry("Channels"),
                FaqEntry.FaqStaticEntry("Channel list", "help_key_service_list"),
                FaqEntry.FaqDetailsEntry("Why is a channel missing?", "missing_channel", listOf(
                    FaqDetails.FaqDetailsTitle("Missing channel"),
                    FaqDetails.FaqDetailsDescription("Check your options."),
                    FaqDetails.FaqDetailsButton("Open the shop", "https://shop.example/options"),
                )),
            ),
            entries
        )
        assertEquals(entries[2], service().getFaqEntry("missing_channel"))
        // One request for three service instances: the entry lookup and the second read were
        // answered without the server, and the counts in both tests show that refreshFaq sends no
        // request.
        assertEquals(1, server.received.size)

        // a refresh drops the cache, and another FAQ version is fetched again
        service().refreshFaq()
        service().getFaqEntries()
        service("v4").getFaqEntries()
        // Two more requests: one after the refresh and one for v4.
        assertEquals(3, server.received.size)
    }

    @Test
    fun aFailedFetchFallsBackToTheCachedEntriesElseToTheDefaults() = runBlocking {
        // the app's settings store outlives a test: start without any cached FAQ
        service().refreshFaq()
        // v9 is not published and nothing is cached, so the defaults come back.
        assertEquals(defaults, service("v9").getFaqEntries())

        val cached = service().getFaqEntries()
        // the v9 FAQ is not published: the previous entries stay shown
        assertEquals(cached, service("v9").getFaqEntries())
        // v9 fails, v3 is fetched, then v9 fails again: three requests.
        assertEquals(3, server.received.size)
    }
}
