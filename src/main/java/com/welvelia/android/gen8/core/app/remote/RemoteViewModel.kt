/*
 * View model that exposes the remote-control store's selected model and model list as LiveData,
 * and passes saves and key commands straight through to that store. Its factory builds each
 * instance from the application's session manager.
 */
package com.welvelia.android.gen8.core.app.remote

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import com.welvelia.android.gen8.core.Gen8Application
import app.remote.RemoteControlCommand
import org.slf4j.LoggerFactory
import model.RemoteControlModel
import remotecontrol.RemoteControlStore

class RemoteViewModel(private val remoteControlDataService: RemoteControlStore): ViewModel() {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(RemoteViewModel::class.java)

        /**
         * Creates a RemoteViewModel whatever class is requested, so the unchecked cast to T only
         * holds when callers ask for this type. checkNotNull throws IllegalStateException when the
         * extras carry no application, and the cast below fails unless the application is a
         * Gen8Application.
         */
        private val appFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application = checkNotNull(extras[APPLICATION_KEY])
                val injector = (application as Gen8Application).getSessionManager()
                return RemoteViewModel(injector.remoteControls) as T
            }
        }

        val factory: ViewModelProvider.Factory
            get() = appFactory
    }

    /**
     * Read through on each access, so observers get the store's own LiveData and nothing is held
     * here.
     */
    val remoteControlModelLiveData: LiveData<RemoteControlModel>
        get() = remoteControlDataService.selectedModel

    val remoteControlModelsLiveData: LiveData<List<RemoteControlModel>>
        get() {
            return remoteControlDataService.models
        }

    fun saveRemoteControlModel(remoteControlModel: RemoteControlModel) {
        remoteControlDataService.addModel(remoteControlModel)
    }

    fun sendRemoteCommand(command: RemoteControlCommand.Command) {
        remoteControlDataService.sendKey(command)
    }
}
