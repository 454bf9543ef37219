package com.welvelia.android.gen8.core.app.fip

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.details.ContentFipFragment
import app.glide.Ids
import com.dalrera.android.tv.live.model.Program
import com.google.gson.JsonParser
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import recording.RecordStatus
import rf.RecordCreateDialog
import sheet.OptionsSheet
import standin.ShadowMediaDrm
import standin.StartBackend
import standin.waitFor
import java.util.concurrent.TimeUnit

/**
 * The box account of the start data (its recorder is the set-top box) records a programme of the
 * guide from the first page it opens once signed in: the record button opens the record sheet, whose
 * programme times and default margins reach the box stand-in (StandInBackend); the page then offers the
 * recording's actions, whose Stop ends a recording of a programme on air on the box.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class BoxRecorderPageTest {

    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend

        private const val MINUTE = 60_000L
    }

    private val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()

    private lateinit var programme: Program

    /** A user's tap, which the page's buttons take a second after the last one (their clicks are debounced). */
    private fun tap(view: View) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        view.performClick()
    }

    /** Signs in with the box account, then opens the page of the programme on [channelEpgId] in [fromNowMinutes] and waits for its record button. */
    private fun openProgramme(channelEpgId: String, fromNowMinutes: Long): Pair<ContentFipFragment, View> {
        val injector = app.sessionManager
        val (channel, program) = runBlocking {
            injector.authenticationDataService.login(backend.boxLogin, backend.boxPassword, app.getString(R.string.dalrera_account_sfr_type_red), null)
            injector.channelRepository.updateChannels(true)
            injector.programRepository.updateEpg(true)
            injector.channelRepository.getChannelByEpgId(channelEpgId)!! to injector.programRepository.getProgramAt(channelEpgId, System.currentTimeMillis() + fromNowMinutes * MINUTE)!!
        }
        programme = program
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.channelBundle(channel, program, null))
        val page = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
            .supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        val rows = waitFor { page.childFragmentManager.findFragmentByTag("content_details")?.view?.findViewById<RecyclerView>(R.id.fip_details_fragment_recycler) }
        return page to waitFor { rows.findViewById<View>(R.id.record)?.takeIf { it.isShown } }
    }

    /** The recording's actions, which the record button offers once the programme's status has its recording. */
    private fun actions(page: ContentFipFragment, record: View): View =
        waitFor { page.childFragmentManager.fragments.filterIsInstance<OptionsSheet>().firstOrNull()?.view ?: run { tap(record); null } }

    @Test
    fun theFirstProgrammePageRecordsThroughTheSheetOnTheBox() {
        app.sessionManager.settingsProvider.setSetting(Ids.setting_one_click_record, false)
        // "Série policière" on Canal Deux, as the guide opens it
        val (page, record) = openProgramme("192", 50)
        // one tap as soon as the button shows (with the programme's record status) opens the sheet
        tap(record)
        val sheet = waitFor { page.childFragmentManager.fragments.filterIsInstance<RecordCreateDialog>().firstOrNull()?.view }
        tap(sheet.findViewById(R.id.record_create_dialog_expand_icon))
        waitFor { sheet.findViewById<TextView>(R.id.record_create_dialog_margin_start).takeIf { it.isShown && it.text.toString() == "- 5" } }
        tap(sheet.findViewById(R.id.record_create_dialog_validate_button))

        val body = waitFor { backend.server.received.filter { it.method == "POST" && it.path.endsWith("pvr/recordings") }
            .map { JsonParser.parseString(it.text).asJsonObject }.firstOrNull { it["epgId"].asString == programme.channelEpgId } }
        assertEquals(programme.startDateMs / 1000 * 1000 - 5 * MINUTE, body["beginTimestamp"].asLong)
        assertEquals(programme.endDateMs / 1000 * 1000 + 15 * MINUTE, body["endTimestamp"].asLong)
        // the page then offers the recording's actions
        actions(page, record)
    }

    @Test
    fun aProgrammeOnAirRecordedFromItsPageIsStoppedFromIt() {
        app.sessionManager.settingsProvider.setSetting(Ids.setting_one_click_record, true)
        // "Info en continu" on Canal Info, on air: one tap records it from now, then the button offers Stop
        val (page, record) = openProgramme("330", 0)
        val stop = waitFor { actions(page, record).findViewById<ViewGroup>(R.id.buttons).children.firstOrNull { it.findViewById<TextView>(R.id.label).text == app.getString(R.string.action_stop) } }
        tap(stop)
        waitFor { backend.server.received.firstOrNull { it.method == "DELETE" && it.path.endsWith("/stop") } }
        val repository = runBlocking { app.sessionManager.upvrRecordFactory.getRecordRepository()!! }
        waitFor { runBlocking { repository.getRecordsByIds(backend.rpvr.recordingIds(backend.boxLogin)) }?.firstOrNull { it.title == programme.title && it.recordStatus == RecordStatus.TERMINATED } }
    }
}
