package app.services.core

import androidx.lifecycle.LiveData
import app.model.SlotState
import services.MonitoringProvider

/**
 * The display lock shared by the SDK dialogs: tells whether one of them holds the screen.
 */
object LockServiceFactory {

    fun getInstance(): LockServiceFactory = this

    fun currentLockStatusLiveData(): LiveData<SlotState> =
        MonitoringProvider.getInstance().getCurrentLockStatusLiveData()
}
