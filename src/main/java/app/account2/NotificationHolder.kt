/*
 * Keeps one current notification and publishes it through LiveData, so observers get the latest
 * shown notification, or null once it is dismissed. showError builds an error-styled notification
 * and passes it to show.
 */
package app.account2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.glide.Drawables
import app.glide.NotificationIconRes
import notification.NotificationBuilder
import org.slf4j.LoggerFactory

class NotificationHolder {
    companion object {
        private val LOG = LoggerFactory.getLogger(NotificationHolder::class.java)
    }

    private var notification: NotificationBuilder? = null
    private val notificationLiveData: MutableLiveData<NotificationBuilder?> = MutableLiveData()


    fun getNotifications(): LiveData<NotificationBuilder?> {
        return notificationLiveData
    }

    fun showError(errorMessage: String) {
        show(
            NotificationBuilder()
                .withDescription(errorMessage)
                .withLeftIcon(NotificationIconRes.ERROR, Drawables.R_ERROR)
        )
    }

    fun dismiss(notification: NotificationBuilder) {
        // Only the notification held right now is cleared. Dismissing one that a later show
        // already replaced leaves the newer one visible.
        if (this.notification == notification) {
            this.notification = null
            notificationLiveData.postValue(null)
        }
    }

    fun show(notificationModel: NotificationBuilder) {
        this.notification = notificationModel
        notificationLiveData.postValue(notificationModel)
    }
}
