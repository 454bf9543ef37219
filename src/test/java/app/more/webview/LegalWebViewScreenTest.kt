package app.more.webview

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import app.settings.AppInfo
import com.welvelia.android.gen8.core.Gen8Application
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.CdnHandler
import standin.ShadowMediaDrm
import standin.StandInServer

/**
 * Settings > Legal notices: the screen asks the core services' CDN for the "mentions" page of the
 * installed version and opens it in its web view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class], qualifiers = "en")
class LegalWebViewScreenTest {

    companion object {
        private val cdn = CdnHandler()
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer(cdn).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun legalScreenOpensTheMentionsPageOfTheInstalledVersion() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.5.0"
        cdn.publishMoreInfo(app.packageName, "mobile", "mentions", "2.0.0", listOf("en"), "en", "mentions.html", "legal notices")
        cdn.publishMoreInfo(app.packageName, "mobile", "licenses", "2.0.0", listOf("en"), "en", "licenses.html", "licences")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { LegalWebViewScreen(onBackClick = {}) }

        val expected = server.baseUrl + "cdn/${app.packageName}/moreinfo/2.0.0/en/mentions.html"
        var loaded: String? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (loaded != expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            loaded = webView(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl }
            Thread.sleep(20)
        }
        assertEquals(expected, loaded)
    }

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
