package com.welvelia.android.gen8.core.app.remote

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import app.glide.Ids
import com.welvelia.android.gen8.core.Gen8Application
import hostscan.HostScanner
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import standin.BoxStandIn
import standin.ShadowMediaDrm
import standin.StandInServer
import app.settings.AppInfo
import org.junit.AfterClass
import org.junit.BeforeClass

/**
 * The remote screen as the top bar opens it, once wifi is up and the box-hosts setting names a box:
 * the found box is picked, a directional-pad key reaches it, and its power state drives the buttons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class RemoteActivityTest {

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()
    private val box = BoxStandIn()

    @After
    fun tearDown() {
        app.sessionManager.playerFactory.disconnect()
        box.close()
        System.clearProperty(HostScanner.HOSTS_PROPERTY)
    }

    @Test
    fun aPadKeyReachesTheFoundBoxAndItsPowerIsShown() {
        System.setProperty(HostScanner.HOSTS_PROPERTY, "${box.address}=EVO")
        // The system's side: the manifest's remote service answers the store's bind, and wifi comes up.
        val intent = Intent(app, RemoteControlService::class.java).setAction(ACTION)
        val service = Robolectric.buildService(RemoteControlService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, RemoteControlService::class.java), service.onBind(intent))
        // The process comes to the foreground (Robolectric runs no startup provider to report it).
        app.onStart(ProcessLifecycleOwner.get())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }

        // The top bar's remote button, with the one box found.
        val model = await("discovery") { app.sessionManager.playerFactory.models.value?.firstOrNull() }
        RemoteActivity.launch(host, model.label())
        val remote = Robolectric.buildActivity(RemoteActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        val power = remote.findViewById<RemoteButton>(Ids.remote_button_first)
        await("the box connected and on") { power.takeIf { it.isShown && it.isEnabled } }
        val ok = await("the directional pad") { remote.window.decorView.findViewWithTag<View>("ok")?.takeIf { it.isShown } }
        ok.performClick()
        await("the OK key at the box") { box.received.takeIf { "9  1" in it } }

        power.performClick()
        await("the box switched off") { power.takeIf { !it.isEnabled } }
        assertFalse(box.powerOn)
        assertTrue(remote.findViewById<View>(Ids.remote_spinner).isShown)
    }

    private fun <T> await(what: String, read: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    companion object {
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer().start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()

        const val ACTION = "com.welvelia.android.gen8.red.app.remote.BIND_REMOTE_CONTROL_SERVICE"
    }
}
