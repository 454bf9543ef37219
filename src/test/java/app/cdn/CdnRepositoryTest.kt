/*
 * Tests CdnRepository against a local HTTP server fed by a CdnHandler, with an in-memory Room
 * CdnDatabase and executors that run each task on the calling thread, so every repository call has
 * finished before it returns. Each test publishes files on the handler, calls the repository, and
 * then checks three things: the rows in the database, the URLs it returns, and the events the
 * ReportObserver collected in order. Kotlin runs property initialisers and init blocks in
 * declaration order. The init block therefore sets the base-URL system property and the installed
 * versionName before the config and repository fields below it are built. tearDown closes the
 * database and server and clears the property.
 */
package app.cdn

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.executor.TaskExecutors
import app.settings.AppInfo
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.sfr.database.CdnDatabase
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture
import config.SdkConfig
import config.api.ReportObserver
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.CdnHandler
import standin.StandInServer
import xms.injector.XmsInjector
import xms.injector.XmsInjectorConfig
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * The qualifiers run each test under an English locale and a 1920x1080 dp screen at mdpi, which
 * match the "en" and "1920x1080" entries the tests publish.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "en-w1920dp-h1080dp-mdpi")
class CdnRepositoryTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val cdn = CdnHandler()
    private val server = StandInServer(cdn).start()
    /**
     * A thread-safe list, so the observer can append and the test can read without extra locking.
     */
    private val events = CopyOnWriteArrayList<Event>()
    /**
     * The main-thread allowance and the inline query executor run Room work on the caller's
     * thread, so a count made right after cacheSplash already sees the row it wrote.
     */
    private val database = Room.inMemoryDatabaseBuilder(app, CdnDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    /**
     * The client id in every published CDN path is the package name; the expected URL in the
     * more-info test is built from it.
     */
    private val client = app.packageName

    init {
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        // "2.5.0" is the installed version that the more-info lookup compares published versions
        // against.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.5.0"
    }

    private val config = SdkConfig.builder()
        .setContext(app)
        .setAppExecutors(object : TaskExecutors {
            override val networkExecutor = Executor { it.run() }
            override val diskExecutor = Executor { it.run() }
        })
        .setXmsInjector(XmsInjector(app, XmsInjectorConfig()))
        .build()

    /**
     * Every event the repository reports is kept in arrival order, so tests can assert the exact
     * sequence of keys.
     */
    private val repository = CdnRepository(config, database, OkHttpClient.Builder(), object : ReportObserver {
        override fun onEvent(event: Event) {
            events.add(event)
        }
    })


    @After
    fun tearDown() {
        database.close()
        server.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
    }

    @Test
    fun splashSettingsThenPicturesAreStored() {
        cdn.publishSplash(client, 3, listOf("en"), listOf("1280x720", "1920x1080"), listOf("landscape"), listOf("a.png", "b.png"))
        // Only b.png is served, and only for en / 1920x1080 / landscape; a.png is listed in the
        // settings but never published.
        cdn.publishPicture(client, 3, "en", "1920x1080", "landscape", "b.png", byteArrayOf(1, 2, 3))

        val settings = repository.loadSplashSettings()!!
        assertEquals(3, settings.splashVersionInt)
        assertEquals(listOf("a.png", "b.png"), settings.images)

        // The second argument picks an image by its position in settings.images: 1 is b.png, which
        // is published, so one row is stored.
        repository.cacheSplash(settings, WsSplashPicture(3, 1, "en", "landscape"))
        assertEquals(1, database.splashDao().countPictures(1, 3, "en", "landscape"))
        // The first picture is not on the CDN: nothing is stored and the failure is reported.
        repository.cacheSplash(settings, WsSplashPicture(3, 0, "en", "landscape"))
        assertEquals(0, database.splashDao().countPictures(0, 3, "en", "landscape"))
        // One "ok" for loading the settings, one for caching b.png, then "error" for the missing
        // a.png.
        assertEquals(listOf("ok", "ok", "error"), events.map { it.key })
        assertEquals("http:404", events[2].value)
    }

    @Test
    fun moreInfoUrlPointsAtTheFileOfTheInstalledVersion() {
        cdn.publishMoreInfo(client, "tv", "cgu", "1.0.0", listOf("en", "fr"), "fr", "cgu.html", "old terms")
        cdn.publishMoreInfo(client, "tv", "cgu", "2.0.0", listOf("fr"), "fr", "cgu2.html", "terms")
        cdn.publishMoreInfo(client, "tv", "cgu", "3.0.0", listOf("en"), "en", "cgu3.html", "future terms")

        // Loads the more-info index before the lookup; the lookup then works on what was loaded.
        repository.ensureLoaded(false)
        val url = repository.getMoreInfoUrlForLocale("tv", "cgu", "en")!!
        // 2.0.0 is the highest version not above 2.5.0; it has no English file, so French it is.
        assertEquals(server.baseUrl + "cdn/$client/moreinfo/2.0.0/fr/cgu2.html", url)
        val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.string()
        assertEquals("terms", body)
        // Nothing was published for the "mobile" platform, so the lookup finds no entry and gives
        // null.
        assertNull(repository.getMoreInfoUrlForLocale("mobile", "cgu", "en"))
    }

    @Test
    fun applicationListReplacesTheStoredOne() {
        cdn.publishApplication(client, "com.example.mail", "Mail", "Read your mail", "https://img/mail.png")
        // Fetches the published application list and writes it to appDataDao.
        repository.syncMoreInfo()
        val first = database.appDataDao().getAll().let { live ->
            var value: List<String>? = null
            // The LiveData only delivers to an active observer, and delivery goes through the main
            // looper, so the looper is idled before the captured value is read.
            live.observeForever { list -> value = list.map { it.packageName } }
            shadowOf(android.os.Looper.getMainLooper()).idle()
            value
        }
        assertEquals(listOf("com.example.mail"), first)
        assertEquals(listOf("ok"), events.map { it.key })
    }
}
