package com.welvelia.android.gen8.core.app.fip

import android.Manifest
import android.app.AlarmManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.NumberPicker
import app.account.extensions.getParcelableCompat
import app.activityhelper.DateFormatter
import app.extension.getRemainingTimeText
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.google.gson.JsonParser
import rf.RecordCreateDialog
import ui.picker.MarginPickerDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.details.ContentFipFragment
import app.guide.player.LivePlayerFragment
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
import standin.waitFor
import java.util.concurrent.TimeUnit

/**
 * A programme's page as the guide opens it (FipActivity with the channel and the programme), for
 * the account of the start data against the start's stand-in backend (StandInBackend): a programme
 * without catalogue id shows its rows and is recorded by the network recorder, in one tap or through
 * the record sheet and its margins; the page of a programme of the catalogue lists its broadcasts, on
 * which a reminder is set, then opens the broadcast; the finished recording's own page offers its
 * actions.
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

    private lateinit var programme: Program

    /** Signs in with the start account, then opens the page of the programme on [channelEpgId] in [fromNowMinutes]. */
    private fun openProgramme(channelEpgId: String, fromNowMinutes: Long): RecyclerView {
        val injector = app.sessionManager
        val (channel, program) = runBlocking {
            injector.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null)
            injector.channelRepository.updateChannels(true)
            injector.programRepository.updateEpg(true)
            injector.channelRepository.getChannelByEpgId(channelEpgId)!! to
                injector.programRepository.getProgramAt(channelEpgId, System.currentTimeMillis() + fromNowMinutes * MINUTE)!!
        }
        programme = program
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
        app.sessionManager.settingsProvider.setSetting(Ids.setting_one_click_record, true)
        val before = backend.npvr.recordingIds(backend.login).size
        // "Série policière" on Canal Deux, which the guide has from no catalogue content
        val rows = openProgramme("192", 50)
        waitFor("the programme's rows") { rows.adapter!!.itemCount >= 6 }
        // not on air, it shows its own times (its broadcast on its channel)
        rows.scrollToPosition(3)
        val times = "${DateFormatter.formatBroadcastTime(app, programme.startDateMs)} - ${DateFormatter.formatDate(app, programme.endDateMs)}"
        waitFor("the programme's times") { (rows.shown(R.id.title_text) as? TextView)?.text?.toString() == times }
        rows.scrollToPosition(0)
        waitFor("the record button") { rows.shown(R.id.record) != null }

        tap(rows.shown(R.id.record)!!)
        waitFor("the recording") { backend.npvr.recordingIds(backend.login).size == before + 1 }
    }

    @Test
    fun theRecordSheetShowsTheProgrammesTimesAndMarginsAndSendsThemChanged() {
        app.sessionManager.settingsProvider.setSetting(Ids.setting_one_click_record, false)
        // "Le point météo" on Canal Info: its record button opens the sheet, whose margins, once
        // opened, show the recorder's defaults
        val rows = openProgramme("330", 25)
        waitFor("the record button") { rows.shown(R.id.record) != null }
        tap(rows.shown(R.id.record)!!)
        val page = (rows.context as FipActivity).supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        val sheet = waitFor { page.childFragmentManager.fragments.filterIsInstance<RecordCreateDialog>().firstOrNull()?.takeIf { it.view != null } }
        val view = sheet.requireView()
        tap(view.findViewById(R.id.record_create_dialog_expand_icon))
        val start = view.findViewById<TextView>(R.id.record_create_dialog_margin_start)
        waitFor("the margins") { start.isShown && start.text.toString() == "- 5" }
        assertEquals(DateFormatter.formatWithPattern(programme.startDateMs, "HH'h'mm"), view.findViewById<TextView>(R.id.record_create_dialog_start_time).text.toString())
        assertEquals(DateFormatter.formatWithPattern(programme.endDateMs, "HH'h'mm"), view.findViewById<TextView>(R.id.record_create_dialog_end_time).text.toString())

        // The end margin's picker: its wheel turned to the last step, then confirmed.
        val end = view.findViewById<TextView>(R.id.record_create_dialog_margin_end)
        assertEquals("+ 15", end.text.toString())
        tap(end)
        val picker = waitFor {
            sheet.childFragmentManager.fragments.filterIsInstance<MarginPickerDialog>().firstOrNull()?.view
                ?.takeIf { it.findViewById<NumberPicker>(R.id.margin_picker_number_picker).maxValue > 0 }
        }
        val wheel = picker.findViewById<NumberPicker>(R.id.margin_picker_number_picker)
        val from = wheel.value
        wheel.value = wheel.maxValue
        shadowOf(wheel).onValueChangeListener.onValueChange(wheel, from, wheel.maxValue)
        val chosen = wheel.displayedValues[wheel.maxValue]
        tap(picker.findViewById(R.id.margin_picker_confirm_button))
        waitFor("the margin shown") { end.text.toString() == chosen }

        tap(view.findViewById(R.id.record_create_dialog_validate_button))
        val sent = waitFor { backend.server.received.firstOrNull { it.method == "POST" && it.path.endsWith("subscriber/recordings") && programme.displayId!! in it.text } }
        val body = JsonParser.parseString(sent.text).asJsonObject
        assertEquals(5 * MINUTE, body["subscriberBeginMarginMillis"].asLong)
        assertEquals(chosen.filter { it.isDigit() }.toLong() * MINUTE, body["subscriberEndMarginMillis"].asLong)
    }

    @Test
    fun theFinishedRecordingsPageShowsItsTimeLeftAndOffersItsActions() {
        runBlocking { app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        // "Le magazine de la semaine", recorded yesterday (the start data)
        val repository = runBlocking { app.sessionManager.upvrRecordFactory.getRecordRepository()!! }
        var record: Record? = null
        waitFor("the recording in the app") {
            record = runBlocking { repository.getRecordsByIds(backend.npvr.recordingIds(backend.login)) }?.firstOrNull { it.title == "Le magazine de la semaine" }
            record != null
        }
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.recordBundle(record))
        val recordPage = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
            .supportFragmentManager.fragments.filterIsInstance<RecordFipFragment>().single()
        val details = recordPage.requireView().findViewById<RecyclerView>(R.id.record_fip_details)
        waitFor("the record's options") { details.shown(R.id.button) != null }
        assertEquals(record!!.getRemainingTimeText(app), (details.shown(R.id.availability_text) as TextView).text.toString())
        tap(details.shown(R.id.button)!!)
        val delete = app.getString(R.string.action_delete)
        var action: View? = null
        waitFor("the delete action") {
            action = recordPage.childFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.dialog?.window?.decorView?.withText(delete)
            action != null
        }
        tap(action!!)
        waitFor("the deletion") { record!!.recordingId !in backend.npvr.recordingIds(backend.login) }
    }

    /** The clickable view of this tree that shows [text], or holds a text view showing it. */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
            ?.let { found -> if (isClickable && !found.isClickable) this else found }
        else -> null
    }

    @Test
    fun aLaterProgrammesPageIsTitledWithItAndPlaysNotTheProgrammeOnAir() {
        // "Le Grand Voyage" on Canal Un in 40 minutes, a film of the store "Club VOD"
        val page = openProgramme("481", 50).context as FipActivity
        waitFor("the store under the title") { page.supportActionBar?.subtitle?.toString() == app.getString(R.string.store_label_vod, "Club VOD") }
        assertEquals("Le Grand Voyage", page.supportActionBar?.title?.toString())
        // the channel's live, another programme with its own times, is not played on this page
        val content = page.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        assertTrue(content.childFragmentManager.fragments.none { it is LivePlayerFragment })
    }

    @Test
    fun aReminderIsSetOnABroadcastOfTheProgrammeThenItOpensTheBroadcast() {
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

        // the button shows the reminder once the rail's reminder state has it: a second tap opens the
        // broadcast's content, its programme on its channel, and the reminder stays
        val activity = rows.context as FipActivity
        val reminders = ViewModelProvider(activity, ReminderViewModel.factory)[ReminderViewModel::class.java]
        waitFor("the reminder shown") { (reminders.hasReminder("b1", start).value as? Outcome.Success)?.value == true }
        tap(rows.shown(R.id.reminder_button)!!)
        val opened = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(FipActivity::class.java.name, opened.component?.className)
        assertEquals("Le Grand Voyage", opened.getStringExtra("bks_program_name"))
        assertEquals("481", opened.extras!!.getParcelableCompat("bkp_channel", Channel::class.java)?.epgId)
        assertEquals(1, alarms.scheduledAlarms.size)
    }
}
