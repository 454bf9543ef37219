/*
 * Always supplies ReminderViewModel's factory, without looking at any owner or fragment.
 */
package app.details

import androidx.lifecycle.ViewModelProvider
import app.reminder2.ReminderViewModel

internal object PlayerFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = ReminderViewModel.factory
}
