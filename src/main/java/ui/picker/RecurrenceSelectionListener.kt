/*
 * Callback contract through which a recurrence picker reports the confirmed recurrence.
 */
package ui.picker

import recording.RecordRecurrence

interface RecurrenceSelectionListener {

    fun onRecurrenceSelected(recurrence: RecordRecurrence)
}
