package com.welvelia.android.gen8.core.app.fip

import android.Manifest
import android.app.AlarmManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.details.ContentFipFragment
import androidx.lifecycle.ViewModelProvider
import app.glide.Ids
import app.model.Outcome
import app.reminder2.ReminderViewModel
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import if_.RecordFipFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend
import java.util.concurrent.TimeUnit

/**
 * A programme's page as the guide opens it (FipActivity with the channel and the programme), for
 * the account of the start data against the start's stand-in backend (StandInBackend): a programme
 * without catalogue id shows its rows and is recorded by the network recorder; the page of a
 * programme of the catalogue lists its broadcasts, on which a reminder is set and removed; the
 * recording's own page offers its actions.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class ProgrammePageTest {

    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend

        private const val MINUTE = 60_000L
    }

    private val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()

    /** Signs in with the start account, then opens the page of the programme on [channelEpgId] in [fromNowMinutes]. */
    private fun openProgramme(channelEpgId: String, fromNowMinutes: Long): RecyclerView {
        val injector = app.sessionManager
        val (channel, program) = runBlocking {
            injector.accountApi.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null)
            injector.channelRepository.updateChannels(true)
            injector.playbackService.updateEpg(true)
            injector.channelRepository.getChannelByEpgId(channelEpgId)!! to
                injector.playbackService.getProgramAt(channelEpgId, System.currentTimeMillis() + fromNowMinutes * MINUTE)!!
        }
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.channelBundle(channel, program, null))
        val activity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        return page.childFragmentManager.findFragmentByTag("content_details")!!.requireView()
            .findViewById(R.id.fip_details_fragment_recycler)
    }

    private fun idle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            idle()
            Thread.sleep(20)
        }
    }

    /** A user's tap, which the page's buttons take a second after the last one (their clicks are debounced). */
    private fun tap(view: View) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        view.performClick()
    }

    private fun RecyclerView.shown(id: Int): View? = findViewById<View>(id)?.takeIf { it.isShown }

    @Test
    fun aProgrammeWithoutCatalogueIdShowsItsRowsAndIsRecordedFromThem() {
        app.sessionManager.preferences.setSetting(Ids.setting_one_click_record, true)
        // "Série policière" on Canal Deux, which the guide has from no catalogue content
        val rows = openProgramme("192", 50)
        waitFor("the programme's rows") { rows.adapter!!.itemCount >= 6 }
        waitFor("the record button") { rows.shown(R.id.record) != null }

        tap(rows.shown(R.id.record)!!)
        waitFor("the recording") { backend.npvr.recordingIds(backend.login).size == 1 }

        // The scheduled recording's page offers its actions: it is deleted from there.
        val repository = runBlocking { app.sessionManager.syncService.getRecordRepository()!! }
        waitFor("the recording in the app") { runBlocking { repository.getRecordsByIds(backend.npvr.recordingIds(backend.login)) }?.size == 1 }
        val record = runBlocking { repository.getRecordsByIds(backend.npvr.recordingIds(backend.login))!!.single() }
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.recordBundle(record))
        val recordPage = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
            .supportFragmentManager.fragments.filterIsInstance<RecordFipFragment>().single()
        val details = recordPage.requireView().findViewById<RecyclerView>(R.id.record_fip_details)
        waitFor("the record's options") { details.shown(R.id.button) != null }
        tap(details.shown(R.id.button)!!)
        val delete = app.getString(R.string.action_delete)
        var action: View? = null
        waitFor("the delete action") {
            action = recordPage.childFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.dialog?.window?.decorView?.withText(delete)
            action != null
        }
        tap(action!!)
        waitFor("the deletion") { backend.npvr.recordingIds(backend.login).isEmpty() }
    }

    /** The clickable view of this tree that shows [text], or holds a text view showing it. */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
            ?.let { found -> if (isClickable && !found.isClickable) this else found }
        else -> null
    }

    @Test
    fun aReminderIsSetOnABroadcastOfTheProgrammeThenRemoved() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.SCHEDULE_EXACT_ALARM)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // "Le Grand Voyage" on Canal Un, a film of the catalogue: its page lists its broadcasts
        val rows = openProgramme("481", 50)
        waitFor("the broadcasts") { rows.adapter!!.itemCount >= 6 }
        rows.scrollToPosition(3)
        waitFor("the reminder button") { rows.shown(R.id.reminder_button) != null }

        tap(rows.shown(R.id.reminder_button)!!)
        waitFor("the reminder's alarm") { alarms.scheduledAlarms.size == 1 }
        val start = System.currentTimeMillis() + 40 * MINUTE
        // the alarm rings five minutes before the broadcast (the stand-in's programme starts in 40 minutes)
        assertEquals((start - 5 * MINUTE).toDouble(), alarms.scheduledAlarms.single().triggerAtTime.toDouble(), MINUTE.toDouble())

        // the button shows the reminder once the rail's reminder state has it: a second tap removes it
        val reminders = ViewModelProvider(rows.context as FipActivity, ReminderViewModel.factory)[ReminderViewModel::class.java]
        waitFor("the reminder shown") { (reminders.hasReminder("b1", start).value as? Outcome.Success)?.value == true }
        tap(rows.shown(R.id.reminder_button)!!)
        waitFor("the reminder's removal") { alarms.scheduledAlarms.isEmpty() }
    }
}
