package app.recordupdate

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import app.account2.NotificationHolder
import app.glide.StringResources
import app.model.Outcome
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.app.record.dto.UpdateRecordDto
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import recorddto.CreateRecordRequestDto
import recording.DefaultMargins
import recordui.RecordViewModel
import standin.NpvrHandler
import standin.RecordScreens
import standin.RecordsFixture
import standin.RecordsFixture.Companion.HOUR
import standin.RecordsFixture.Companion.LOGIN
import standin.await
import standin.waitFor
import ui.picker.MarginPickerDialog

/**
 * Editing the margins of a scheduled recording in the update sheet, with the margin picker whose
 * box also makes the value the default margin, against the network recorder stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordUpdateFragmentTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val records = RecordsFixture(app)
    private val screens = RecordScreens(records)
    private val notifications = NotificationHolder()
    /**
     * One hour ahead, so the recording is still scheduled when its margins are edited.
     */
    private val begin = System.currentTimeMillis() + HOUR

    @After
    fun tearDown() = records.close()

    /**
     * Runs everything already posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Schedules broadcast b1 from begin to begin + HOUR, with 300_000 ms (5 minutes) margins at
     * both ends; any result other than Outcome.Success fails the cast.
     */
    private fun scheduled(): Record = runBlocking {
        records.npvr.addBroadcast(NpvrHandler.Broadcast("b1", "epg-1", "News", begin, begin + HOUR))
        val dto = CreateRecordRequestDto("epg-1", "b1", begin, begin + HOUR, null, "News", 300_000, 300_000, begin, begin + HOUR)
        (records.factory.getRecordRepository()!!.createRecord(dto) as Outcome.Success).value
    }

    @Test
    fun theEndMarginPickedIsSavedOnTheRecordingAndBecomesTheDefault() {
        val record = scheduled()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_NormeRen) }.setup().get()
        // One factory for both view models; the provider picks the initializer by the class it is
        // asked for.
        val provider = ViewModelProvider(activity, viewModelFactory {
            initializer { RecordUpdateBottomDialogViewModel(records.factory, screens.channels, notifications) }
            initializer { screens.recordViewModel() }
        })
        val updateViewModel = provider[RecordUpdateBottomDialogViewModel::class.java]
        val recordViewModel = provider[RecordViewModel::class.java]
        // Both view models have their recorder once they answer with the recorder's error label.
        val noRecorder = app.getString(StringResources.record_default_error)
        val end = System.currentTimeMillis() + 20_000
        // Loops while either view model still answers with the default error label; the loop ends
        // when both differ or after 20 s, and does not fail by itself.
        while ((updateViewModel.getErrorMessage(app) == noRecorder || recordViewModel.getErrorMessage(app) == noRecorder) && System.currentTimeMillis() < end) idle()

        val sheet = RecordUpdateFragment.newInstance(UpdateRecordDto.fromRecord(record))
        sheet.show(activity.supportFragmentManager, "update")
        idle()
        // Clicking the end-margin row opens MarginPickerDialog in the sheet's child fragment
        // manager.
        sheet.requireView().findViewById<View>(R.id.record_update_dialog_margin_end).performClick()
        idle()

        // The picker wheel is turned to 30 minutes after the end, with the default box ticked.
        val picker = sheet.childFragmentManager.fragments.filterIsInstance<MarginPickerDialog>().single()
        val wheel = picker.requireView().findViewById<NumberPicker>(R.id.margin_picker_number_picker)
        val until = System.currentTimeMillis() + 20_000
        // The wheel's values arrive after the picker opens; maxValue stays 0 until then.
        while (wheel.maxValue == 0 && System.currentTimeMillis() < until) idle()
        // Calls the wheel's registered listener directly, with the index of "+ 30" as the new
        // value.
        shadowOf(wheel).onValueChangeListener.onValueChange(wheel, wheel.value, wheel.displayedValues.indexOf("+ 30"))
        picker.requireView().findViewById<View>(R.id.margin_picker_checkbox_label).performClick()
        picker.requireView().findViewById<View>(R.id.margin_picker_confirm_button).performClick()
        idle()
        sheet.requireView().findViewById<View>(R.id.record_update_dialog_save_btn).performClick()

        val repository = runBlocking { records.factory.getRecordRepository()!! }
        // Waits until the observed single record has an end margin of 1_800_000 ms, which is 30
        // minutes.
        val saved = repository.observeRecords().await { it.single().endMargin == 1_800_000L }.single()
        // The end moves with the margin: begin + HOUR for the broadcast end, plus 1_800_000 ms.
        assertEquals(begin + HOUR + 1_800_000L, saved.endTimestamp)
        // The start default stays 5 minutes, and the ticked box makes 30 minutes the end default.
        assertEquals(DefaultMargins(5, 30), runBlocking { repository.getDefaultMargins() })
        notifications.getNotifications().await { it != null }.let {
            assertEquals(app.getString(StringResources.notification_record_updated_title), it?.title)
        }
        assertEquals(listOf(record.recordingId), records.npvr.recordingIds(LOGIN))
    }

    @Test
    fun theEndMarginShownConfirmedWithoutTurningTheWheelBecomesTheDefault() {
        val record = scheduled()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_NormeRen) }.setup().get()
        val provider = ViewModelProvider(activity, viewModelFactory {
            initializer { RecordUpdateBottomDialogViewModel(records.factory, screens.channels, notifications) }
            initializer { screens.recordViewModel() }
        })
        // The sheet's view models, on the stand-ins; the picker shows the margin steps of the
        // records one once it has its recorder.
        provider[RecordUpdateBottomDialogViewModel::class.java]
        // Waiting for this value first means the recorder has been reached before the sheet opens.
        provider[RecordViewModel::class.java].getFlagLiveData().await()

        val sheet = RecordUpdateFragment.newInstance(UpdateRecordDto.fromRecord(record))
        sheet.show(activity.supportFragmentManager, "update")
        idle()
        sheet.requireView().findViewById<View>(R.id.record_update_dialog_margin_end).performClick()
        idle()

        // The wheel shows the recording's own end margin (5 minutes); it is confirmed as it is,
        // with the default box ticked.
        val picker = sheet.childFragmentManager.fragments.filterIsInstance<MarginPickerDialog>().single()
        val wheel = picker.requireView().findViewById<NumberPicker>(R.id.margin_picker_number_picker)
        waitFor { wheel.takeIf { it.maxValue > 0 } }
        // The shown step comes from the recording's own 300_000 ms end margin.
        assertEquals("+ 5", wheel.displayedValues[wheel.value])
        picker.requireView().findViewById<View>(R.id.margin_picker_checkbox_label).performClick()
        picker.requireView().findViewById<View>(R.id.margin_picker_confirm_button).performClick()

        val repository = runBlocking { records.factory.getRecordRepository()!! }
        // The wait ends once the end default is no longer 15; the defaults must then be 5 and 5.
        assertEquals(DefaultMargins(5, 5), waitFor { runBlocking { repository.getDefaultMargins() }.takeIf { it.endMargin != 15 } })
    }

    @Test
    fun theMarginPickerComesBackWithItsMarginWhenTheScreenIsRecreated() {
        val record = scheduled()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_NormeRen) }.setup()
        val provider = ViewModelProvider(controller.get(), viewModelFactory {
            initializer { RecordUpdateBottomDialogViewModel(records.factory, screens.channels, notifications) }
            initializer { screens.recordViewModel() }
        })
        provider[RecordUpdateBottomDialogViewModel::class.java]
        provider[RecordViewModel::class.java].getFlagLiveData().await()
        val sheet = RecordUpdateFragment.newInstance(UpdateRecordDto.fromRecord(record))
        sheet.show(controller.get().supportFragmentManager, "update")
        idle()
        sheet.requireView().findViewById<View>(R.id.record_update_dialog_margin_end).performClick()
        idle()

        // The system recreates the activity (a rotation) with the end margin picker open.
        controller.recreate()
        // The recreated activity restores the sheet under its "update" tag, and the picker comes
        // back as its child.
        val restored = controller.get().supportFragmentManager.findFragmentByTag("update") as RecordUpdateFragment
        val picker = restored.childFragmentManager.fragments.filterIsInstance<MarginPickerDialog>().single()
        val wheel = waitFor { picker.view?.findViewById<NumberPicker>(R.id.margin_picker_number_picker)?.takeIf { it.maxValue > 0 } }
        // After recreation the wheel must show the recording's 5-minute end margin again.
        assertEquals("+ 5", wheel.displayedValues[wheel.value])
    }
}
