/*
 * Sends data-only RemoteMessages into FirebasePushListenerService and checks what reaches the
 * NotificationManager shadow: the title, the channel and the click intent. A browser link goes
 * through ResultActivity, which is launched to see which activity it starts. Technical pushes and
 * another push version post nothing. The AlertingFixture is closed after each test.
 */
package com.dalrera.android.services.alerting.ip

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dalrera.android.services.alerting.service.ResultActivity
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.AlertingFixture

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebasePushListenerServiceTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    private val alerting = AlertingFixture(app)

    @After
    fun tearDown() = alerting.close()

    private fun push(vararg data: Pair<String, String>) {
        // Each push is handled by a newly created service instance.
        val service = Robolectric.buildService(FirebasePushListenerService::class.java).create().get()
        val message = RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } })
        // Firebase delivers messages on a worker thread of the service.
        Executors.newSingleThreadExecutor().submit { service.onMessageReceived(message) }.get()
    }

    @Test
    fun pushIsShownAsANotificationWhoseClickOpensTheAppLink() {
        push(
            "sun_push_version" to "1", "type" to "system", "push_id" to "p1", "title" to "New episode",
            "body_text" to "Watch it now", "default_action_url" to "normeren://alert/fip/123"
        )
        val posted = notifications.allNotifications.single()
        assertEquals("New episode", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("channel_def", posted.channelId)
        val click = shadowOf(posted.contentIntent).savedIntent
        assertEquals(Uri.parse("normeren://alert/fip/123"), click.data)
        // The click intent is restricted to the app's own package.
        assertEquals(app.packageName, click.`package`)
    }

    @Test
    fun browserLinkOfAPushIsOpenedThroughTheResultActivity() {
        push(
            "sun_push_version" to "1", "type" to "popup", "push_id" to "p2", "title" to "News",
            "default_action_url" to "normeren://alert/_openbrowser/https%3A%2F%2Fwww.example.org%2Fnews"
        )
        val click = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        // A browser link doesn't open the URL directly. The click leads to ResultActivity instead.
        assertEquals(ResultActivity::class.java.name, click.component!!.className)
        Robolectric.buildActivity(ResultActivity::class.java, click).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The URL-encoded link from the push is opened as the decoded https address.
        assertEquals(Uri.parse("https://www.example.org/news"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun technicalPushesAndUnknownVersionsShowNothing() {
        // Two pushes that must post nothing: one of type technical, and one of version 2 with an
        // otherwise ordinary system payload.
        push("sun_push_version" to "1", "type" to "technical", "push_id" to "p2", "default_action_url" to "normeren://alert/config")
        push("sun_push_version" to "2", "type" to "system", "push_id" to "p3", "title" to "Later")
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
