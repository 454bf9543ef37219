package remotecontrol

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.remote.RemoteControlCommand
import app.remote.RemoteControlCommand.Command
import model.RemoteControlModel
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.BoxStandIn
import standin.BoxWebSocketStandIn
import websocket.WebSocketFactoryImpl
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteControlManagerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val box = BoxStandIn()
    /**
     * Filled from the listener on whichever thread the manager calls it, and drained by the test
     * thread.
     */
    private val connected = LinkedBlockingQueue<RemoteControlModel.ConnectionState>()

    /** The manager as RemoteControlService2 builds it, with the listener the app's store sets. */
    private val manager = RemoteControlManager(RemoteControlWrapper(app, OkHttpClient(), "device-1", "Test phone")).apply {
        setListener(object : RemoteControlManager.RemoteControlManagerListener {
            override fun onModelFound(model: RemoteControlModel) {}
            override fun onModelConnected(model: RemoteControlModel) { connected.add(model.connectionState) }
        })
    }

    @After
    fun tearDown() {
        manager.release()
        box.close()
    }

    private fun awaitState(state: RemoteControlModel.ConnectionState) {
        while (true) {
            // Each poll waits at most 15 seconds; states that arrive before the wanted one are
            // discarded.
            val next = connected.poll(15, TimeUnit.SECONDS) ?: throw AssertionError("no $state")
            if (next == state) return
        }
    }

    private fun awaitReceived(line: String) {
        val end = System.currentTimeMillis() + 10_000
        // Checks every 50 ms for up to 10 seconds; the assertion message shows everything the box
        // received.
        while (line !in box.received && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue("box did not receive '$line': ${box.received}", line in box.received)
    }

    @Test
    fun thePowerKeySwitchesTheBoxOffAndTheModelFollows() {
        val model = RemoteControlModel(box.address, StbType.EVO, "Salon")
        manager.connect(model)
        awaitState(RemoteControlModel.ConnectionState.CONNECTED)
        // The model already reports the power as on once it is connected.
        assertTrue(model.isPowerOn)

        // The box's STP0 report reaches the model.
        manager.sendCommand(RemoteControlCommand(Command.POWER, RemoteControlCommand.PressType.RELEASE))
        awaitReceived("5  1")
        val end = System.currentTimeMillis() + 10_000
        // The power flag changes asynchronously, so the test polls for up to 10 seconds before
        // asserting it is off.
        while (model.isPowerOn && System.currentTimeMillis() < end) Thread.sleep(50)
        assertFalse(model.isPowerOn)
    }

    @Test
    fun channelKeysAreSentOnlyFromTheTelevisionSource() {
        val model = RemoteControlModel(box.address, StbType.EVO, "Salon")
        manager.connect(model)
        awaitState(RemoteControlModel.ConnectionState.CONNECTED)
        box.setSource("HDMI1")
        // Gives the box's source report time to reach the model before the keys are sent.
        Thread.sleep(300)
        manager.sendCommand(RemoteControlCommand(Command.CHANNEL_UP, RemoteControlCommand.PressType.RELEASE))
        manager.sendCommand(RemoteControlCommand(Command.OK, RemoteControlCommand.PressType.RELEASE))
        // Waiting for the OK key's line before checking for the channel-up line gives the earlier
        // command time to have been sent.
        awaitReceived("9  1")
        assertFalse("11  1" in box.received)
    }

    @Test
    fun aBoxThatDoesNotAnswerIsReportedInError() {
        // Closing the box first leaves nothing listening at its address when connect runs.
        box.close()
        manager.connect(RemoteControlModel(box.address, StbType.EVO, "Salon"))
        awaitState(RemoteControlModel.ConnectionState.ERROR)
    }
    @Test
    fun aLaboxIsDrivenOverTheWebSocketLink() {
        BoxWebSocketStandIn(WebSocketFactoryImpl.LABOX_PORT).use { labox ->
            val model = RemoteControlModel("127.0.0.1", StbType.LABOX, "LaBox")
            manager.connect(model)
            awaitState(RemoteControlModel.ConnectionState.CONNECTED)

            // The handshakes go out on the command socket; the box then reports its power state.
            val end = System.currentTimeMillis() + 10_000
            while ((!model.isPowerOn || labox.received.size < 2) && System.currentTimeMillis() < end) Thread.sleep(50)
            assertTrue(model.isPowerOn)
            // Exactly two messages on the socket contain the "handshake" key.
            assertEquals(2, labox.received.count { "\"handshake\"" in it })

            manager.sendCommand(RemoteControlCommand(Command.POWER, RemoteControlCommand.PressType.RELEASE))
            while (model.isPowerOn && System.currentTimeMillis() < end) Thread.sleep(50)
            assertTrue(labox.received.last().contains("\"key\":\"power\""))
            assertFalse(model.isPowerOn)
        }
    }
}
