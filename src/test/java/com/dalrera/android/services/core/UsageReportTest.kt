package com.dalrera.android.services.core

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.event.ServicesRepository
import app.executor.ExecutorHub
import app.services.core.EventReporterProvider
import app.services.core.ServicesCore
import app.settings.AppInfo
import com.dalrera.android.services.common.api.data.Status
import config.SdkConfig
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import services.TaggingProvider
import standin.StandInServer
import standin.UsageHandler
import xms.injector.XmsInjector
import xms.injector.XmsInjectorConfig
import java.util.concurrent.Executors

/**
 * The usage services started as the application starts them; the first activity start sends the
 * init-app call (use-app only in debug mode, which the app leaves off), and the init-app answer
 * becomes the remote configuration.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UsageReportTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val usage = UsageHandler()
    private val server = StandInServer(usage).start()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
        // Without this the next test would reuse services that point at a server already closed.
        resetServices()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Idles the main looper every 20 ms until the condition holds or ten seconds pass. A
        // timeout fails with the list of requests the server received.
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out: " + server.received.map { it.method + " " + it.path }, condition())
    }

    @Test
    fun firstActivityStartSendsInitAndStoresTheConfiguration() {
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        // Sets the version name in the package manager's info for the app before anything starts.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "3.1.0"
        usage.setConfigurationValue("sun", "sun_session_max_time_fg_ms", "60000")
            .setAction("SHOULD_UPGRADE", "A new version is out", "https://store.example/app", 2)
            .setPolls(3, 7)

        val settings = SdkConfig.builder()
            .setContext(app)
            .setAppExecutors(ExecutorHub())
            .setTimeoutMs(1500)
            .setXmsInjector(XmsInjector(app, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS)))
            .build()
        ServicesCore.newBuilder().setSettings(settings)
            .setSecurityToken(object : ServicesCore.TokenProvider {
                override fun getAccessToken() = "access"
                override fun getRefreshToken() = "refresh"
            })
            .setOkHttpClientBuilder(OkHttpClient.Builder())
            .setCallback(object : ServicesCore.ServicesCallback {})
            .start()

        // The first activity start triggers the init-app call.
        Robolectric.buildActivity(Activity::class.java).setup()

        waitFor { usage.initRequests.isNotEmpty() && usage.updateRequests.isNotEmpty() }
        val init = usage.initRequests.single()
        assertEquals(app.packageName, init.getAsJsonObject("application").get("id").asString)
        assertEquals("android", init.getAsJsonObject("os").get("name").asString)
        // No use-app call is sent, since the services run with debug mode off.
        assertTrue(usage.uses.isEmpty())

        val remoteConfig = TaggingProvider.getInstance()
        var status: Status? = null
        // observeForever needs no lifecycle owner, so the status arrives once the answer is
        // processed.
        remoteConfig.observeStatus().observeForever { status = it }
        waitFor { status != null }
        // The 2 and the URL are the last two arguments given to setAction above.
        assertEquals(2, status!!.action)
        assertEquals("https://store.example/app", status!!.url)
        // The values are loaded off the main thread. A key the answer lacks gives back the default
        // passed in.
        val values = Executors.newSingleThreadExecutor().submit<List<String?>> {
            listOf(
                remoteConfig.loadConfigurationValue("sun_session_max_time_fg_ms", null),
                remoteConfig.loadConfigurationValue("absent_key", "default")
            )
        }.get()
        assertEquals(listOf("60000", "default"), values)
    }
}

/** The services are a process singleton: forget them so that the next test starts its own. */
fun resetServices() {
    // Clears the private static instance field (null receiver, null value), so the next build
    // creates new services.
    ServicesRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    // Turns off the event reporter, which outlives the cleared repository.
    EventReporterProvider.getInstance().setEnabled(false)
}
