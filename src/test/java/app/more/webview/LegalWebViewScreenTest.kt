/*
 * Hosts the legal-notice Compose screen in a Robolectric activity, using the start data served by
 * a class-wide backend rule and the English locale. It polls the main looper for up to 10 seconds
 * until the WebView found in the view tree has loaded the expected mentions URL. It then fetches
 * that URL directly and checks that the page holds the legal-notice heading.
 */
package app.more.webview

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import com.welvelia.android.gen8.core.Gen8Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ShadowMediaDrm
import standin.StartBackend
import java.net.URL

/**
 * More > Legal notice, from the start data: the screen asks the core services' CDN for the "mentions"
 * page of the installed version (the manifest's) and opens in its web view the page the CDN serves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class], qualifiers = "en")
class LegalWebViewScreenTest {

    companion object {
        /**
         * A class rule, so one backend serves every test in the class and stops after them.
         */
        @ClassRule @JvmField val start = StartBackend()
        private val server get() = start.backend.server
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun legalScreenOpensTheStartDataMentionsPageOfTheInstalledVersion() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { LegalWebViewScreen(onBackClick = {}) }

        // Built from the package name, the version path segment and the "en" locale set by the
        // qualifiers.
        val expected = server.baseUrl + "cdn/${app.packageName}/moreinfo/0.1/en/mentions.html"
        var loaded: String? = null
        val deadline = System.currentTimeMillis() + 10_000
        // Stops as soon as the expected URL is loaded, or at the deadline; the assertion below
        // then reports the last URL seen.
        while (loaded != expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The WebView may not exist yet, in which case loaded stays null for this round.
            loaded = webView(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl }
            Thread.sleep(20)
        }
        assertEquals(expected, loaded)
        // Reads the page over HTTP, outside the app, to check that the backend serves the legal
        // notice at that URL.
        assertTrue(URL(expected).readText().contains("<h3>Legal notice</h3>"))
    }

    /**
     * Depth-first search of the view tree for the first WebView.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
