/*
 * Two Robolectric tests of the manual-recording sheet against a local backend shared through a
 * class rule. Each logs in with the backend's box credentials and loads the channels before
 * showing the sheet in a new activity. The first picks a channel, names the recording and saves
 * it, then checks the POST body the server received, the backend's recording list and the
 * notification; the second recreates the activity with the recurrence picker open and checks the
 * restored wheel. waitFor polls until its lambda gives a non-null value.
 */
package manualrecord.ui

import android.view.View
import android.widget.NumberPicker
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import app.extension.getRecurrenceLabel
import app.glide.StringResources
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
import org.robolectric.shadows.ShadowLooper
import recording.RecordRecurrence
import standin.waitFor
import standin.StandInBackend
import standin.StartBackend
import ui.picker.RecordChannelPickerDialogFragment
import ui.picker.RecurrencePickerDialog

/**
 * A manual recording, through the sheet the records screen's add action opens, for the start
 * data's account whose recorder is the box (StandInBackend): a channel is picked, a name given,
 * and the recording is created on the box and announced.
 */
@RunWith(RobolectricTestRunner::class)
class ManualRecordFragmentTest {

    companion object {
        /**
         * As a class rule, one backend serves both tests; the getter below reads it from the rule
         * each time.
         */
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend
    }

    @Test
    fun aManualRecordingOfThePickedChannelIsCreatedOnTheBoxAndAnnounced() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        val channels = app.sessionManager.channelRepository
        runBlocking {
            // Logging in comes first, so the channels can be fetched for that account;
            // getChannelByEpgId later reads this loaded list.
            app.sessionManager.authenticationDataService.login(backend.boxLogin, backend.boxPassword, app.getString(R.string.dalrera_account_sfr_type_red), null)
            channels.updateChannels(true)
        }
        // The theme is set before setup runs onCreate, so the sheet inflates its views with the
        // app's theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_NormeRen) }.setup().get()
        // As the add action of the records screen shows it.
        val sheet = ManualRecordFragment.create()
        sheet.show(activity.supportFragmentManager, ManualRecordFragment::class.java.simpleName)
        // A visible recurrence layout is taken as the sign that the sheet's view is built and
        // filled.
        val view = waitFor { sheet.view?.takeIf { it.findViewById<View>(R.id.record_create_manual_dialog_recurrence_layout).visibility == View.VISIBLE } }

        // The channel name opens the channel picker, whose list hands the picked channel back (Canal Info).
        view.findViewById<View>(R.id.record_create_manual_dialog_channel_name).performClick()
        // The channel picker is opened as a child fragment of the sheet, so it is looked up in the
        // sheet's childFragmentManager.
        val picker = waitFor { sheet.childFragmentManager.fragments.filterIsInstance<RecordChannelPickerDialogFragment>().firstOrNull() }
        // Calls the picker's listener directly with the channel whose EPG id is "330", as a pick
        // from its list would; the request body must then carry epgId 330.
        picker.listener!!.onChannelSelected(channels.getChannelByEpgId("330")!!)
        view.findViewById<EditText>(R.id.record_create_manual_dialog_name).setText("Match")
        view.findViewById<View>(R.id.record_create_manual_dialog_save_btn).performClick()

        // The server keeps every request it received; the wait ends on the first POST whose path
        // ends in pvr/recordings.
        val created = waitFor { backend.server.received.firstOrNull { it.method == "POST" && it.path.endsWith("pvr/recordings") } }
        val body = JsonParser.parseString(created.text).asJsonObject
        assertEquals("Match", body["title"].asString)
        assertEquals(330, body["epgId"].asInt)
        // singleOrNull waits until the backend holds exactly one recording for the box account.
        waitFor { backend.rpvr.recordingIds(backend.boxLogin).singleOrNull() }
        // Waits until the notification holder has a non-null value.
        val notice = waitFor { app.sessionManager.notificationHolder.getNotifications().value }
        assertEquals(app.getString(StringResources.notificationRecordCreatedTitle), notice.title)
    }

    @Test
    fun theRecurrencePickerComesBackWithItsChoicesWhenTheScreenIsRecreated() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        runBlocking {
            app.sessionManager.authenticationDataService.login(backend.boxLogin, backend.boxPassword, app.getString(R.string.dalrera_account_sfr_type_red), null)
            app.sessionManager.channelRepository.updateChannels(true)
        }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_NormeRen) }.setup()
        val sheet = ManualRecordFragment.create()
        sheet.show(controller.get().supportFragmentManager, ManualRecordFragment::class.java.simpleName)
        val view = waitFor { sheet.view?.takeIf { it.findViewById<View>(R.id.record_create_manual_dialog_recurrence_layout).visibility == View.VISIBLE } }
        // Clicking the recurrence button opens the picker; idling the main looper lets the dialog
        // fragment be committed before the recreation.
        view.findViewById<View>(R.id.record_create_manual_dialog_recurrence_button).performClick()
        ShadowLooper.idleMainLooper()

        // The system recreates the activity (a rotation) with the recurrence picker open.
        controller.recreate()
        // Looks up the restored sheet by the same tag used to show it; the cast fails if the sheet
        // was not restored.
        val restored = controller.get().supportFragmentManager.findFragmentByTag(ManualRecordFragment::class.java.simpleName) as ManualRecordFragment
        val picker = waitFor { restored.childFragmentManager.fragments.filterIsInstance<RecurrencePickerDialog>().firstOrNull()?.view }
        val wheel = picker.findViewById<NumberPicker>(R.id.recurrence_picker_number_picker)
        // displayedValues[value] is the label at the wheel's current position, which must be the
        // one of RecordRecurrence.ONCE.
        assertEquals(RecordRecurrence.ONCE.getRecurrenceLabel(app), wheel.displayedValues[wheel.value])
    }
}
