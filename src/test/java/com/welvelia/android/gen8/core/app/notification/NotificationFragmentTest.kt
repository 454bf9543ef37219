package com.welvelia.android.gen8.core.app.notification

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.account2.NotificationHolder
import app.glide.Drawables
import app.glide.NotificationIconRes
import com.welvelia.android.normeren.R
import notification.NotificationBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The in-app notification banner as the app's activities host it: a notification added through the
 * shared view model slides in with its text, and leaves (and is dropped from the holder) when its
 * time is up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationFragmentTest {

    @Test
    fun anAddedNotificationIsShownThenDismissedWhenItsTimeIsUp() {
        val holder = NotificationHolder()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_NormeRen) }.setup().get()
        val viewModel = ViewModelProvider(activity, viewModelFactory { initializer { NotificationViewModel(holder) } })[NotificationViewModel::class.java]
        val banner = NotificationFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, banner).commitNow()
        // As the activities do: each notification of the view model is handed to the banner.
        viewModel.getNotifications().observe(activity) { if (it != null) banner.setNotification(it) }

        viewModel.addNotification(
            NotificationBuilder().withTitle("Recording deleted").withDescription("News")
                .withLeftIcon(NotificationIconRes.SUCCESS, Drawables.RECORD_DELETED)
        )
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(banner.isShown())
        val title = banner.requireView().findViewById<TextView>(R.id.badgeTextView)
        assertEquals("Recording deleted", title.text.toString())
        assertEquals(View.VISIBLE, title.visibility)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertFalse(banner.isShown())
        assertNull(holder.getNotifications().value)
    }
}
