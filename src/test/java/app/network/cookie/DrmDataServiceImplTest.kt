/*
 * Calls DrmDataServiceImpl.checkDrmAvailability under Robolectric, whose device has no Widevine
 * plugin, with a ReportObserver that records every event. A first call without the cache must give
 * NOT_SUPPORTED and report exactly one fallback-reason event. A second call with the cache must
 * return an equal result and report nothing more.
 */
package app.network.cookie

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.drm.DrmStatus
import com.dalrera.android.services.common.api.data.Event
import config.api.ReportObserver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Widevine check the splash screen runs through the injector's drmChecker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrmDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val events = mutableListOf<Event>()
    /**
     * Every event the service reports is appended to events, so the test can count them across
     * both calls.
     */
    private val service = DrmDataServiceImpl(app, object : ReportObserver {
        override fun onEvent(event: Event) {
            events.add(event)
        }
    })

    @Test
    fun deviceWithoutWidevineIsReportedOnceAndCached() = runBlocking {
        // The test device has no Widevine plugin.
        val result = service.checkDrmAvailability(timeoutInSecond = 5, useCache = false)
        assertEquals(DrmStatus.NOT_SUPPORTED, result.drmStatus)
        // Events are compared as key/value pairs: one "drm_fallback_reason" event with value
        // "not_supported".
        assertEquals(listOf("drm_fallback_reason" to "not_supported"), events.map { it.key to it.value })

        // With useCache true the earlier result comes back again; the event count staying at 1
        // shows no new check was reported.
        assertEquals(result, service.checkDrmAvailability(timeoutInSecond = 5, useCache = true))
        assertEquals(1, events.size)
    }
}
