/*
 * Extends SheetListener with a callback reporting which RecordAction was chosen.
 */
package rf

import sheet.SheetListener
import record.RecordAction

internal interface RecordActionListener : SheetListener {

    fun onActionSelected(action: RecordAction)
}
