/*
 * Drives event reporting end to end against a StandInServer whose UsageHandler records what the
 * usage service receives. The test points the SDK at the server through a system property and
 * starts the host, WorkManager and ServicesCore. It then reports one event inside a session and
 * waits until the database holds the closed session. Only then does it enqueue the upload and tell
 * WorkManager a validated network is up, so the worker runs. tearDown undoes the process-wide
 * state the test sets: the server, the base URL property, the services and WorkManager's static
 * instances.
 */
package com.dalrera.android.services.core.worker

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.event.ServicesRepository
import app.executor.ExecutorHub
import app.services.core.EventReporterProvider
import app.services.core.ServicesCore
import app.settings.AppInfo
import com.dalrera.android.services.core.resetServices
import com.dalrera.android.services.common.api.data.Event
import config.SdkConfig
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.AndroidHost
import standin.StandInServer
import standin.UsageHandler
import xms.injector.XmsInjector
import xms.injector.XmsInjectorConfig
import java.util.concurrent.Executors

/**
 * Reported events are kept in the session of the usage database, and the upload worker sends the
 * closed sessions with their tags to the usage service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventUploadWorkerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val usage = UsageHandler()
    /**
     * Started as the instance is built; JUnit builds one instance per test, so each test has its
     * own server, closed in tearDown.
     */
    private val server = StandInServer(usage).start()

    @After
    fun tearDown() {
        server.close()
        // Cleared so a later test doesn't find this server's URL in the property.
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
        resetServices()
        // WorkManager too is a process singleton.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            // Nulls both static instance fields by reflection so the next test's
            // WorkManager.initialize starts from no instance.
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to ten seconds, idling the main looper and sleeping 20 ms each round. The
        // condition is checked once more afterwards, and a failure lists the method and path of
        // every request the server got.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out: " + server.received.map { it.method + " " + it.path }, condition())
    }

    @Test
    fun closedSessionIsUploadedWithItsTags() {
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        AndroidHost.start(app)
        // Initialized by hand, with a single-thread executor for the workers, since tearDown
        // cleared the static instances.
        WorkManager.initialize(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
        val settings = SdkConfig.builder().setContext(app).setAppExecutors(ExecutorHub())
            .setXmsInjector(XmsInjector(app, XmsInjectorConfig())).build()
        ServicesCore.newBuilder().setSettings(settings)
            .setSecurityToken(object : ServicesCore.TokenProvider {
                override fun getAccessToken() = "access"
                override fun getRefreshToken() = "refresh"
            })
            .setOkHttpClientBuilder(OkHttpClient.Builder())
            .start()
        // Enabled before the session starts. The order start, report, close puts the reported
        // event into that session.
        EventReporterProvider.getInstance().setEnabled(true)
        val events = ServicesRepository.requireInstance().eventRepository

        events.startSession(true)
        EventReporterProvider.getInstance().report(Event.builder().setType("view").setKey("home").setValue("rail").build())
        events.closeSession()
        val sessions = ServicesRepository.requireInstance().sunDatabaseRepository
        // Counts closed sessions on a separate thread, blocking on get(). The upload is enqueued
        // only once the count is exactly 1, so the worker finds the session already stored.
        waitFor { Executors.newSingleThreadExecutor().submit<Int> { sessions.database.sessionDao.countClosedSessions() }.get() == 1 }
        events.enqueueSessionUpload(true)
        // The upload waits for a network: tell WorkManager's network callbacks that one is up.
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Until WorkManager has registered a network callback there is nobody to notify, so this
        // waits for one.
        waitFor { connectivity.networkCallbacks.isNotEmpty() }
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Every registered callback hears that network 1 now has validated internet.
        connectivity.networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), online) }
        waitFor {
            // isFinished holds for succeeded, failed and cancelled work, so this wait ends on any
            // outcome; the assertions below tell success from failure.
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.dalrera.android.services.core.upload.session").get()
                .any { it.state.isFinished }
        }

        waitFor { usage.sessions.isNotEmpty() }
        val session = usage.sessions.single()
        assertEquals("foreground", session.get("type").asString)
        val tag = session.getAsJsonArray("tags").single().asJsonObject
        // The tag carries the type, key and value given to Event.builder above, in that order.
        assertEquals(listOf("view", "home", "rail"), listOf(tag.get("type").asString, tag.get("key").asString, tag.get("value").asString))
    }
}
