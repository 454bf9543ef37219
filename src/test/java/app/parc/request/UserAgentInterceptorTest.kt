package app.parc.request

import android.app.Application
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/**
 * The user agent the application adds to the client it shares with the services and the account
 * module: application name, version (before any space or underscore), package and system.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserAgentInterceptorTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = StandInServer().start()

    @After
    fun tearDown() = server.close()

    @Test
    fun everyRequestCarriesTheApplicationUserAgent() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "3.1.0_rc2 beta"
        val client = OkHttpClient.Builder().addInterceptor(UserAgentInterceptor(app, "normeren")).build()
        client.newCall(Request.Builder().url(server.baseUrl + "any").header("User-Agent", "okhttp").build()).execute().close()
        assertEquals(
            "normeren/3.1.0 (${app.packageName}; 0; Android ${Build.VERSION.RELEASE}; sdk 4.10.0)",
            server.received.single().headers["user-agent"]
        )
    }
}
