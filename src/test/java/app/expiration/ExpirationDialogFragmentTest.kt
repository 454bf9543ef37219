/*
 * RecordsFixture supplies the record repository and counts the network calls it receives. close()
 * builds a themed activity, registers the expiration ViewModel and shows the dialog with the
 * repository's kept days. It then sets the checkbox, presses close and checks that the close
 * listener ran. The tests then compare the PUT count on /approvals/recordingsExpiration and the
 * approved flag in the repository, and one test checks that the dialog survives the recreation of
 * its activity.
 */
package app.expiration

import android.app.Application
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.RecordsFixture

/**
 * The dialog shown after a first recording, telling how long recordings are kept: closed with its
 * box ticked, the policy is approved on the network recorder; closed without, nothing is sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExpirationDialogFragmentTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val records = RecordsFixture(app)
    /**
     * Fetched once for each test instance; !! fails the test if the factory gives no repository.
     */
    private val repository = runBlocking { records.factory.getRecordRepository()!! }

    @After
    fun tearDown() = records.close()

    private fun close(ticked: Boolean) {
        // The theme is set before setup, because AppCompat views need an AppCompat theme to
        // inflate.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_NormeRen) }.setup().get()
        // Creates the RecordsExpirationViewModel, built on records.factory, in the activity's
        // ViewModel store before the dialog is shown.
        ViewModelProvider(activity, viewModelFactory { initializer { RecordsExpirationViewModel(records.factory) } })[RecordsExpirationViewModel::class.java]
        // The message assertion below expects this value to show as 30.
        val keptDays = runBlocking { repository.getStorageInfo().howManyDaysRecordsAreKept }
        var closed = false
        val dialog = ExpirationDialogFragment.newInstance(keptDays).apply { setCloseListener(object : DismissListener { override fun onClose() { closed = true } }) }
        dialog.show(activity.supportFragmentManager, "expiration")
        // Runs the pending fragment transaction so that the dialog's view exists.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)

        assertTrue(dialog.requireView().findViewById<TextView>(R.id.message).text.contains("30"))
        dialog.requireView().findViewById<CheckBox>(R.id.check_box).isChecked = ticked
        dialog.requireView().findViewById<TextView>(R.id.close_button).performClick()
        // Runs the click's main-thread work, so the close listener has fired before `closed` is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(closed)
    }

    @Test
    fun closingWithTheBoxTickedApprovesThePolicy() {
        // The policy starts out unapproved, so the final assertion shows a change.
        assertFalse(runBlocking { repository.getStorageInfo() }.approved)
        close(ticked = true)
        val end = System.currentTimeMillis() + 20_000
        // The approval is sent asynchronously, so the test waits up to 20 seconds for the PUT.
        while (records.calls("PUT", "/approvals/recordingsExpiration") == 0 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(runBlocking { repository.getStorageInfo() }.approved)
    }

    @Test
    fun closingWithoutTheBoxSendsNothing() {
        close(ticked = false)
        // Leaves any stray call time to arrive before the count is checked.
        Thread.sleep(200)
        assertEquals(0, records.calls("PUT", "/approvals/recordingsExpiration"))
        assertFalse(runBlocking { repository.getStorageInfo() }.approved)
    }

    @Test
    fun theDialogComesBackWithItsMessageWhenTheScreenIsRecreated() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_NormeRen) }.setup()
        ExpirationDialogFragment.newInstance(30).show(controller.get().supportFragmentManager, "expiration")
        shadowOf(Looper.getMainLooper()).idle()

        // The system recreates the activity (a rotation) with the dialog open.
        controller.recreate()
        val dialog = controller.get().supportFragmentManager.findFragmentByTag("expiration") as ExpirationDialogFragment
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.message).text.contains("30"))
    }
}
