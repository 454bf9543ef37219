/*
 * Exposes a notification holder to the UI, with every method forwarding straight to it, so all
 * callers share that holder's state. Instances come from the companion factory, which takes the
 * holder from the application's sessionManager.
 */
package com.welvelia.android.gen8.core.app.notification

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.welvelia.android.gen8.core.Gen8Application
import app.injector.Gen8Injector
import org.slf4j.LoggerFactory
import notification.NotificationBuilder
import app.account2.NotificationHolder

class NotificationViewModel(
    private val notificationDataService: NotificationHolder
) : ViewModel() {
    fun postError(errorMessage: String) {
        notificationDataService.showError(errorMessage)
    }

    /**
     * Returns the holder's LiveData unchanged, so observers see whatever the holder last
     * published, including null.
     */
    fun getNotifications(): LiveData<NotificationBuilder?> {
        return notificationDataService.getNotifications()
    }

    fun addNotification(notification: NotificationBuilder) {
        notificationDataService.show(notification)
    }

    fun removeNotification(notificationModel: NotificationBuilder) {
        notificationDataService.dismiss(notificationModel)
    }

    companion object {
        private val logger = LoggerFactory.getLogger(NotificationViewModel::class.java)

        // Builds the view model from the application's injector.
        @JvmStatic
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast to T is unchecked, because this factory builds a NotificationViewModel
            // whatever modelClass is requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                // checkNotNull throws IllegalStateException when the extras hold no application.
                val application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // This cast throws ClassCastException unless the application is a Gen8Application.
                val gen8Injector: Gen8Injector = (application as Gen8Application).sessionManager
                return NotificationViewModel(gen8Injector.notificationHolder) as T
            }
        }
    }
}
