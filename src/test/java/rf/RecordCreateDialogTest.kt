/*
 * Covers two ways of recording a programme: calling the records view model directly, and going
 * through the create sheet, where the test clicks the sheet's views. The sheet's listener hands
 * the chosen record to the view model. `host()` builds a themed activity and a view model from
 * `RecordScreens(records)`, then idles the main looper until the recorder is ready. Each test then
 * awaits the `LiveData` outcome and checks the record's bounds and the recording ids the recorder
 * now holds. JUnit makes a new instance per test, so every test gets its own `RecordsFixture`,
 * closed in `tearDown`.
 */
package rf

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordProgramStatus
import com.google.android.material.timepicker.MaterialTimePicker
import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto
import com.welvelia.android.normeren.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import recording.RecordError
import recordui.RecordViewModel
import standin.NpvrHandler
import standin.RpvrHandler
import standin.RecordScreens
import standin.RecordsFixture
import standin.RecordsFixture.Companion.HOUR
import standin.RecordsFixture.Companion.LOGIN
import standin.await
import java.util.Calendar

/**
 * Recording a programme of the guide or of a detail page: at once with the default margins, or
 * through the create sheet, against the recorder stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordCreateDialogTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val records = RecordsFixture(app)
    /**
     * The programme starts `HOUR` after now, so it is still in the future when recorded, and it
     * lasts `HOUR`.
     */
    private val begin = System.currentTimeMillis() + HOUR
    private val end = begin + HOUR

    /**
     * Set by `host()` and kept so a test can recreate the activity later. Reading it before
     * `host()` runs throws `UninitializedPropertyAccessException`.
     */
    private lateinit var hostActivity: ActivityController<AppCompatActivity>

    /**
     * Closes the fixture after every test, whether it passed or failed.
     */
    @After
    fun tearDown() = records.close()

    /**
     * Registers broadcast "b1" on channel "epg-1" with the NPVR handler, so the recorder knows the
     * programme. It then returns a DTO with the same ids and bounds. Call it before creating the
     * record.
     */
    private fun programme(): CreateRecordDto {
        records.npvr.addBroadcast(NpvrHandler.Broadcast("b1", "epg-1", "News", begin, end))
        return CreateRecordDto("epg-1", "b1", null, begin, end, "News", begin, end)
    }

    /** The screen's activity, holding the records view model its sheets share. */
    private fun host(): Pair<AppCompatActivity, RecordViewModel> {
        // The theme is set on the not-yet-created activity so the sheet's Material views can
        // inflate. `setup()` then takes it through create, start and resume.
        hostActivity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_NormeRen) }.setup()
        val activity = hostActivity.get()
        // The provider is scoped to the activity, so the factory runs only the first time. Later
        // lookups from the same activity get this same instance.
        val viewModel = ViewModelProvider(activity, viewModelFactory { initializer { RecordScreens(records).recordViewModel() } })[RecordViewModel::class.java]
        // The recorder gets at most 20 seconds of wall-clock time to come up.
        val end = System.currentTimeMillis() + 20_000
        // The view model has its recorder once it answers with the recorder's error label.
        val noRecorder = app.getString(StringResources.record_default_error)
        // Idles the main looper while the view model still answers with the default error label.
        // If the deadline passes, it returns anyway and the assertions that follow fail.
        while (viewModel.getErrorMessage(app) == noRecorder && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        return activity to viewModel
    }

    @Test
    fun aProgrammeIsRecordedWithTheDefaultMarginsAndShowsAsScheduled() {
        val (_, viewModel) = host()
        // `createRecord` with `true` records at once. The cast throws `ClassCastException` if the
        // outcome is not a success.
        val record = (viewModel.createRecord(programme(), true).await() as Outcome.Success).value

        // The recorder's default margins: 5 minutes before, 15 after.
        assertEquals(begin - 5 * 60_000, record.beginTimestamp)
        // With begin at 10:00 and end at 11:00, the record must span 09:55 to 11:15.
        assertEquals(end + 15 * 60_000, record.endTimestamp)
        // Exactly one recording, this one, must exist for the account on the network recorder.
        assertEquals(listOf(record.recordingId), records.npvr.recordingIds(LOGIN))
        // Waits until the status query for the same programme ids reports `RECORD_SCHEDULED`, not
        // just the first value emitted.
        val status = viewModel.getProgramRecordStatus("epg-1", begin, end, "b1")
            .await { it.recordProgramStatus?.status == RecordProgramStatus.Status.RECORD_SCHEDULED }
        assertEquals(record.recordingId, status.recordProgramStatus?.record?.recordingId)
    }

    /** A screen that shows the create sheet and takes the record it sends, as the record pages do. */
    class SheetHost : Fragment(), CreateRecordListener {
        /**
         * Stays null until the sheet calls `onRecordCreate`.
         */
        var sent: CreateRecordDto? = null
        override fun onRecordCreate(createRecordDto: CreateRecordDto) { sent = createRecordDto }
    }

    @Test
    fun aSheetTheSystemRecreatesSendsTheRecordToTheScreenShowingIt() {
        val (activity, _) = host()
        val screen = SheetHost()
        activity.supportFragmentManager.beginTransaction().add(screen, "screen").commitNow()
        // The sheet is created with `screen` as its listener and shown as a child of `screen`. The
        // assertion below reads the restored instance, not `screen`, so the record must reach the
        // recreated host.
        RecordCreateDialog.create("News", "Une", programme(), screen).show(screen.childFragmentManager, "create")
        // Runs the pending show transaction so the sheet's view exists before the recreation.
        shadowOf(Looper.getMainLooper()).idle()

        // A rotation: the system recreates the screen and its open sheet.
        hostActivity.recreate()
        // Lets the recreated activity restore its fragments, the screen and its child sheet
        // included.
        shadowOf(Looper.getMainLooper()).idle()
        // A new `SheetHost` instance, found by the tag it was added under.
        val restored = hostActivity.get().supportFragmentManager.findFragmentByTag("screen") as SheetHost
        (restored.childFragmentManager.findFragmentByTag("create") as RecordCreateDialog).requireView()
            .findViewById<View>(R.id.record_create_dialog_validate_button).performClick()
        // "b1" is the diffusion id `programme()` put in the DTO, so the whole DTO came through.
        assertEquals("b1", restored.sent?.diffusionId)
    }

    @Test
    fun onTheBoxRecorderTheSheetInDateModeRecordsTheProgrammeBoundsWithoutMargins() {
        // Dates can be chosen with the box recorder (RPVR) only: the account has no network recorder.
        records.callbacks.npvr = false
        // A box profile with an infrastructure type gives the account a box recorder, while NPVR
        // is switched off just above.
        records.rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1", infrastructure = "FTTB"))
        val (activity, viewModel) = host()
        // Filled only when the sheet's listener runs. The `!!` below throws if validating never
        // called it.
        var created: LiveData<Outcome<Record, ApiResult<RecordError>>>? = null
        // The DTO has no diffusion id, only the programme id "42" and its bounds.
        val sheet = RecordCreateDialog.create("Match", "Une", CreateRecordDto("42", null, null, begin, end, "Match", begin, end), object : CreateRecordListener {
            override fun onRecordCreate(createRecordDto: CreateRecordDto) {
                created = viewModel.createRecord(createRecordDto, false)
            }
        })
        // Shown in the activity's fragment manager, not a fragment's.
        sheet.show(activity.supportFragmentManager, "create")
        shadowOf(Looper.getMainLooper()).idle()

        // The mode toggle shows in the opened settings section.
        sheet.requireView().findViewById<View>(R.id.record_create_dialog_expand_icon).performClick()
        val toggle = sheet.requireView().findViewById<View>(R.id.record_create_dialog_icon_margin_date_toggle)
        // The toggle must be visible once the settings section has been expanded.
        assertEquals(View.VISIBLE, toggle.visibility)
        // Switches the sheet from margins to date mode.
        toggle.performClick()
        sheet.requireView().findViewById<View>(R.id.record_create_dialog_validate_button).performClick()

        val record = (created!!.await() as Outcome.Success).value
        // The recorder keeps whole seconds, so a begin of 1_700_003_600_123 ms comes back as
        // 1_700_003_600_000. No margin is added in date mode.
        assertEquals(begin / 1000 * 1000, record.beginTimestamp)
        assertEquals(end / 1000 * 1000, record.endTimestamp)
        // The recording lands on the box recorder for the account.
        assertEquals(listOf(record.recordingId), records.rpvr.recordingIds(LOGIN))
        // Validating dismisses the sheet: it is either being removed or already detached.
        assertTrue(sheet.isRemoving || !sheet.isAdded)
    }

    @Test
    fun onTheBoxRecorderAnEndTimeChosenInDateModeIsDroppedWhenTheSheetGoesBackToMargins() {
        // As in the previous test: no NPVR, only the box recorder.
        records.callbacks.npvr = false
        records.rpvr.setProfile(LOGIN, RpvrHandler.Profile("box-1", infrastructure = "FTTB"))
        val (activity, viewModel) = host()
        // A programme tomorrow from 10:00 to 11:00, so the time picked stays on its day.
        val start = Calendar.getInstance().apply {
            // Tomorrow keeps the programme in the future, and moving the end half an hour later
            // does not cross midnight.
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 10)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val stop = start + HOUR
        // Set by the listener once validate is clicked.
        var created: LiveData<Outcome<Record, ApiResult<RecordError>>>? = null
        val sheet = RecordCreateDialog.create("Match", "Une", CreateRecordDto("42", null, null, start, stop, "Match", start, stop), object : CreateRecordListener {
            override fun onRecordCreate(createRecordDto: CreateRecordDto) {
                created = viewModel.createRecord(createRecordDto, false)
            }
        })
        sheet.show(activity.supportFragmentManager, "create")
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<View>(R.id.record_create_dialog_expand_icon).performClick()
        val toggle = sheet.requireView().findViewById<View>(R.id.record_create_dialog_icon_margin_date_toggle)

        // In date mode the end is moved to 11:30, then the sheet goes back to margins.
        toggle.performClick()
        sheet.requireView().findViewById<View>(R.id.record_create_dialog_time_end_button).performClick()
        // Runs the transaction that shows the time picker so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet shows its end-time picker in the activity's fragment manager under the tag
        // "end-time-picker".
        val timePicker = activity.supportFragmentManager.findFragmentByTag("end-time-picker") as MaterialTimePicker
        // Only the minute changes. The hour stays at the programme's end hour, so 11:00 becomes
        // 11:30.
        timePicker.minute = 30
        // Confirms the picked time, as the user's OK tap would.
        timePicker.requireView().findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Back in margin mode, the 11:30 end must be dropped.
        toggle.performClick()
        sheet.requireView().findViewById<View>(R.id.record_create_dialog_validate_button).performClick()

        // The programme's bounds with the box's default margins: 5 minutes before, 15 after.
        val record = (created!!.await() as Outcome.Success).value
        // 10:00 minus 5 minutes gives 09:55, and 11:00 plus 15 minutes gives 11:15, not 11:30 plus
        // a margin.
        assertEquals(start - 5 * 60_000, record.beginTimestamp)
        assertEquals(stop + 15 * 60_000, record.endTimestamp)
    }
}
