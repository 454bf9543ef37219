/*
 * When a record is chosen, turns it into an update DTO and shows the update fragment, tagged with
 * its class name.
 */
package app.records.screen

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.recordupdate.RecordUpdateFragment
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.app.record.dto.UpdateRecordDto
import manualrecord.ui.RecordListener

private class RecordEditListener(private val context: Context) : RecordListener {
    override fun onRecord(record: Record) {
        // The context must be an AppCompatActivity; any other context makes this cast throw
        // ClassCastException.
        RecordUpdateFragment.FACTORY.newInstance(UpdateRecordDto.fromRecord(record))
            .show((context as AppCompatActivity).supportFragmentManager, RecordUpdateFragment::class.java.simpleName)
    }
}
