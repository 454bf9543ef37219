/*
 * Drives PrivacyBackgroundFragment in a FragmentActivity host against a local privacy server that
 * offers both an accept-all and a detailed parcours. setUp builds the PrivacyManager singleton
 * with a listener that returns TOKEN for any session. Each test adds the fragment as the login
 * screen does and waits through waitFor for the dialog fragment it shows. It then clicks that
 * dialog's buttons and reads the consents the server stored. tearDown closes the server, then
 * empties the privacy singletons and the preference store by reflection, so the next test starts
 * without a remembered consent request.
 */
package privacy.ui

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.test.core.app.ApplicationProvider
import app.executor.TaskExecutors
import app.lock2.GroupLockManager
import app.model.RatingPrompt
import app.model.Review
import app.model.TimeWindow
import app.settings.AppInfo
import com.dalrera.android.services.common.api.data.Status
import com.welvelia.android.normeren.R
import config.SdkConfig
import config.SingletonProvider
import config.api.RemoteConfig
import config.api.ReportObserver
import dalrera.privacy.PrivacyConfiguration
import dalrera.privacy.PrivacyDataServiceHolder
import dalrera.privacy.PrivacyServiceCache
import dalrera.privacy.PrivacyManager
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import privacy.PrivacyTextSource
import com.dalrera.android.services.privacy.ui.widget.ConsentChoiceSwitch
import com.dalrera.android.services.privacy.ui.widget.ConsentValue
import org.robolectric.shadows.ShadowToast
import privacy.model.PrivacyConsentConfig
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
class PrivacyBackgroundFragmentTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Two parcours share the same two purposes: REQUEST_OPTIN_ALL, which the first dialog is
     * expected to show, and REQUEST_OPTIN_DETAILS with its own wording.
     */
    private val privacy = PrivacyHandler(TOKEN)
        .ask("REQUEST_OPTIN_ALL", "Your choices", "We use your data to...",
            Question("RECO", "Recommendations"), Question("ADS", "Targeted ads"))
        .ask("REQUEST_OPTIN_DETAILS", "Your choices", "Choose purpose by purpose",
            Question("RECO", "Recommendations"), Question("ADS", "Targeted ads"))
    private val server = StandInServer(privacy).start()

    @Before
    fun setUp() {
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        // the privacy SDK as NormeRenApplication.initServices builds it
        val sdkConfig = SdkConfig.builder()
            .setContext(app)
            .setAppExecutors(BackgroundExecutors)
            .setXmsInjector(XmsInjector(app, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS)))
            .build()
        // The listener hands TOKEN to every session, so any line is asked.
        PrivacyManager.builder()
            .applicationSettings(sdkConfig)
            .httpClient(OkHttpClient())
            .configuration(
                PrivacyConfiguration.newBuilder()
                    .setWebServiceFlavor(WebServiceFlavor.PROD)
                    .setPrivacySource("smartphone")
                    .setGelType(PrivacyConfiguration.GelType.USER)
                    .build()
            )
            .tagging(NoRemoteConfig)
            .monitoring(GroupLockManager(app, null))
            .reporting(object : ReportObserver {})
            .listener(object : PrivacyTextSource {
                override suspend fun loadPrivacyText(privacySession: PrivacySession): String? = TOKEN
            })
            .build()
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
        // the privacy services are process singletons: forget them so that the next test builds its own
        PrivacyDataServiceHolder::class.java.getDeclaredField("service").apply { isAccessible = true }.set(null, null)
        PrivacyServiceCache::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(null, HashMap<Any, Any>())
        // as is the preference store holding the date of the last consent request
        (SingletonProvider::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    }

    @Test
    fun afterSignInTheConsentStepIsShownAndAcceptingSendsEveryConsent() {
        // setup() takes the host through create, start and resume; the commit below then runs when
        // the main looper is idled.
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // as LoginActivity.showPrivacyBackgroundFragment adds it
        host.supportFragmentManager.beginTransaction()
            .add(PrivacyBackgroundFragment.newInstance(PrivacySession(LINE, "Alice"), "NormeRen", null), "privacy_bg_fragment")
            .commit()

        // Waits for the consent dialog the fragment adds under "privacy_dialog", whose title is
        // the one the server sent for REQUEST_OPTIN_ALL.
        val dialog = waitFor { host.supportFragmentManager.findFragmentByTag("privacy_dialog") as DialogFragment? }
        val view = dialog.requireDialog().window!!.decorView
        assertEquals("Your choices", view.findViewById<TextView>(R.id.title_text)!!.text.toString())
        // The host was asked for exactly one action, for REQUEST_OPTIN_ALL.
        assertEquals(listOf(PrivacyParcours.REQUEST_OPTIN_ALL), host.requested)

        // Accept sends a yes for every purpose; the wait ends once the server holds both answers.
        view.findViewById<Button>(R.id.accept_button)!!.performClick()
        waitFor { privacy.consentsOf(LINE).takeIf { it.size == 2 } }
        assertEquals(mapOf("RECO" to true, "ADS" to true), privacy.consentsOf(LINE))
        // Idles once more so that the host's onClose has run before closed is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(host.closed)
    }

    @Test
    fun manageLetsTheUserAnswerEachPurposeAndEveryPurposeMustBeAnswered() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .add(PrivacyBackgroundFragment.newInstance(PrivacySession(LINE, "Alice"), "NormeRen", null), "privacy_bg_fragment")
            .commit()
        val dialog = waitFor { host.supportFragmentManager.findFragmentByTag("privacy_dialog") as DialogFragment? }
        // Manage opens the per-purpose dialog, tagged "privacy_item_list_dialog".
        dialog.requireDialog().window!!.decorView.findViewById<Button>(R.id.manage_button)!!.performClick()

        val details = waitFor { host.supportFragmentManager.findFragmentByTag("privacy_item_list_dialog") as DialogFragment? }
        // Idles so the purpose rows exist before they are counted: one row per question, two here.
        shadowOf(Looper.getMainLooper()).idle()
        val view = details.requireDialog().window!!.decorView
        val rows = view.findViewById<android.view.ViewGroup>(R.id.purposes_list)!!
        assertEquals(2, rows.childCount)
        // Each row holds a ConsentChoiceSwitch, whose answer setChoice sets directly.
        val switches = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<ConsentChoiceSwitch>(R.id.consentSwitch)!! }

        // a purpose left unanswered keeps the choices from being sent
        switches.forEach { it.setChoice(ConsentValue.NEUTRAL) }
        // Only the first purpose is answered, so submitting shows the privacy_consents_error toast
        // and nothing reaches the server.
        switches[0].setChoice(ConsentValue.YES)
        view.findViewById<Button>(R.id.submit_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.privacy_consents_error), ShadowToast.getTextOfLatestToast())
        assertTrue(privacy.consentsOf(LINE).isEmpty())

        // With both purposes answered, submit sends RECO yes and ADS no.
        switches[1].setChoice(ConsentValue.NO)
        view.findViewById<Button>(R.id.submit_button)!!.performClick()
        waitFor { privacy.consentsOf(LINE).takeIf { it.size == 2 } }
        assertEquals(mapOf("RECO" to true, "ADS" to false), privacy.consentsOf(LINE))
    }

    /** Runs the main looper until [value] gives something, for at most five seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        // The deadline is 20 seconds of wall time. Each round idles the main looper before reading
        // value, then sleeps 10 ms for background threads. A last read after the deadline throws
        // IllegalStateException with "nothing came" if it is still null.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        return checkNotNull(value()) { "nothing came" }
    }

    /** The signed-in screen hosting the privacy step, listening as LoginActivity does. */
    class Host : FragmentActivity(), PrivacyMessageListener, PrivacyScreenListener {
        /**
         * Every parcours passed to onActionRequested, in call order; the first test expects
         * REQUEST_OPTIN_ALL alone.
         */
        val requested = mutableListOf<PrivacyParcours?>()
        /**
         * Set by onClose, which the accept path is expected to end with.
         */
        var closed = false

        override fun onMessage(url: String) {}
        override fun onStateChanged(parcours: PrivacyParcours?) {}
        override fun onClose() { closed = true }
        override fun onRetry() {}
        override fun onActionRequested(parcours: PrivacyParcours?, config: PrivacyConsentConfig?) {
            requested.add(parcours)
        }
    }

    /**
     * Network tasks run on a cached pool and disk tasks on a single thread.
     */
    private object BackgroundExecutors : TaskExecutors {
        override val networkExecutor: Executor = Executors.newCachedThreadPool()
        override val diskExecutor: Executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Remote config that never emits, returns each default and reports isLoaded as true.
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
        const val LINE = "0611223344"
        const val TOKEN = "cas-token-7"
    }
}
