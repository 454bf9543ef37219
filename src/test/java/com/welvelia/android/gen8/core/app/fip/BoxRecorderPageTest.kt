package com.welvelia.android.gen8.core.app.fip

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.details.ContentFipFragment
import app.glide.Ids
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
import rf.RecordCreateDialog
import standin.ShadowMediaDrm
import standin.StartBackend
import standin.waitFor
import java.util.concurrent.TimeUnit

/**
 * The box account of the start data (its recorder is the set-top box) records a programme of the
 * guide from the first page it opens once signed in: the record button opens the record sheet, whose
 * programme times and default margins reach the box stand-in (StandInBackend).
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

    /** A user's tap, which the page's buttons take a second after the last one (their clicks are debounced). */
    private fun tap(view: View) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        view.performClick()
    }

    @Test
    fun theFirstProgrammePageRecordsThroughTheSheetOnTheBox() {
        app.sessionManager.preferences.setSetting(Ids.setting_one_click_record, false)
        val injector = app.sessionManager
        // "Série policière" on Canal Deux, as the guide opens it
        val (channel, programme) = runBlocking {
            injector.accountApi.login(backend.boxLogin, backend.boxPassword, app.getString(R.string.dalrera_account_sfr_type_red), null)
            injector.channelRepository.updateChannels(true)
            injector.playbackService.updateEpg(true)
            injector.channelRepository.getChannelByEpgId("192")!! to injector.playbackService.getProgramAt("192", System.currentTimeMillis() + 50 * MINUTE)!!
        }
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.channelBundle(channel, programme, null))
        val page = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
            .supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        val rows = waitFor { page.childFragmentManager.findFragmentByTag("content_details")?.view?.findViewById<RecyclerView>(R.id.fip_details_fragment_recycler) }
        // the programme's record status comes a moment after the button shows (a programme not on air has no
        // live player above its rows, which come sooner): a tap before it does nothing, the user taps again
        val record = waitFor { rows.findViewById<View>(R.id.record)?.takeIf { it.isShown } }
        val sheet = waitFor { page.childFragmentManager.fragments.filterIsInstance<RecordCreateDialog>().firstOrNull()?.view ?: run { tap(record); null } }
        tap(sheet.findViewById(R.id.record_create_dialog_expand_icon))
        waitFor { sheet.findViewById<TextView>(R.id.record_create_dialog_margin_start).takeIf { it.isShown && it.text.toString() == "- 5" } }
        tap(sheet.findViewById(R.id.record_create_dialog_validate_button))

        val sent = waitFor { backend.server.received.firstOrNull { it.method == "POST" && it.path.endsWith("pvr/recordings") } }
        val body = JsonParser.parseString(sent.text).asJsonObject
        assertEquals(programme.startDateMs / 1000 * 1000 - 5 * MINUTE, body["beginTimestamp"].asLong)
        assertEquals(programme.endDateMs / 1000 * 1000 + 15 * MINUTE, body["endTimestamp"].asLong)
        waitFor { backend.rpvr.recordingIds(backend.boxLogin).singleOrNull() }
    }
}
