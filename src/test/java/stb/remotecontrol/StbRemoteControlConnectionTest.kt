package stb.remotecontrol

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.remote.RemoteControlCommand.Command
import hostscan.HostScanner
import model.RemoteControlModel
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
import remotecontrol.RemoteControlService2
import remotecontrol.RemoteControlWrapper
import remotecontrol.StbType
import standin.BoxStandIn

/**
 * The remote control as the app runs it: the store NormeRenInjector builds binds the remote
 * service with its bind action, discovery lists the box, the remote screen's choice connects it
 * and its keys reach the box.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StbRemoteControlConnectionTest {

    /** RemoteControlService's wrapper, built from the test's application instead of the app's. */
    class TestRemoteControlService : RemoteControlService2() {
        /**
         * The device id and name are fixed values for the test.
         */
        override fun createRemoteControlWrapper() = RemoteControlWrapper(application, OkHttpClient(), "device-1", "Test phone")
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val box = BoxStandIn()
    /**
     * Created once per test instance; its onBind supplies the binder that bindService receives
     * below.
     */
    private val service = Robolectric.buildService(TestRemoteControlService::class.java).create().get()
    /**
     * Must use the same ACTION as the registered intent, or binding finds no service.
     */
    private val store = StbRemoteControlConnection(app, ACTION)

    @After
    fun tearDown() {
        // Disconnects before destroying the service, then stops the box and clears discovery's
        // host list for the next test.
        store.disconnect()
        service.onDestroy()
        box.close()
        System.clearProperty(HostScanner.HOSTS_PROPERTY)
    }

    /**
     * Idles the main looper before each read, so posted results arrive; it polls every 50 ms for
     * up to 15 s and names the step that timed out.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun bindsDiscoversConnectsAndSendsKeys() {
        // Discovery finds only the box's address, tagged EVO, which the model's stbType is checked
        // against.
        System.setProperty(HostScanner.HOSTS_PROPERTY, "${box.address}=EVO")
        val intent = Intent(app, TestRemoteControlService::class.java).setAction(ACTION)
        // Robolectric binds nothing by itself: this ties the intent to the service and its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, TestRemoteControlService::class.java), service.onBind(intent))
        // Observed forever so both LiveData stay active with no lifecycle owner.
        store.models.observeForever { }
        store.selectedModel.observeForever { }

        store.startService(TestRemoteControlService::class.java)
        val model = await("discovery") { store.models.value?.firstOrNull() }
        assertEquals(StbType.EVO, model.stbType)

        store.addModel(model)
        // Waits until the selected model reports CONNECTED, not just until one is selected.
        await("connection") { store.selectedModel.value?.takeIf { it.connectionState == RemoteControlModel.ConnectionState.CONNECTED } }

        store.sendKey(Command.KEYBOARD_1)
        // Passes only once both strings appear in what the box received.
        await("key") { box.received.takeIf { "19  1" in it && "19  0" in it } }
        assertTrue(model.isReady)
    }

    companion object {
        /**
         * Also the action of the intent built in the test.
         */
        const val ACTION = "com.welvelia.android.gen8.red.app.remote.BIND_REMOTE_CONTROL_SERVICE"
    }
}
