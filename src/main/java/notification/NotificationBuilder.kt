/*
 * Collects the settings of one notification through chainable with… calls. Each call stores its
 * arguments and returns the same builder, and the public getters with private setters let the
 * displaying code read the values back. Values that are never set keep their defaults: zero for
 * resource ids and the action id, null for the texts and the listener, and five seconds for the
 * duration.
 */
package notification

import android.text.format.DateUtils
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

class NotificationBuilder {

    var leftIconBackgroundColorRes: Int = 0
        private set
    var leftIconRes: Int = 0
        private set
    var title: String? = null
        private set
    var description: String? = null
        private set
    var actionIconRes: Int = 0
        private set
    var actionId: Int = 0
        private set
    var notificationListener: NotificationListener? = null
        private set
    /**
     * 5 × 1000 = 5000 ms unless withDuration replaces it.
     */
    var durationMillis: Long = 5 * DateUtils.SECOND_IN_MILLIS
        private set

    /**
     * Both left-icon values are set in one call, so the icon and its background colour change
     * together.
     */
    fun withLeftIcon(@ColorRes leftIconBackgroundColorRes: Int, @DrawableRes leftIconRes: Int): NotificationBuilder {
        this.leftIconBackgroundColorRes = leftIconBackgroundColorRes
        this.leftIconRes = leftIconRes
        return this
    }

    fun withTitle(title: String): NotificationBuilder {
        this.title = title
        return this
    }

    fun withDescription(description: String): NotificationBuilder {
        this.description = description
        return this
    }

    fun withAction(@DrawableRes iconActionRes: Int, idAction: Int): NotificationBuilder {
        this.actionIconRes = iconActionRes
        this.actionId = idAction
        return this
    }

    fun withNotificationListener(notificationListener: NotificationListener): NotificationBuilder {
        this.notificationListener = notificationListener
        return this
    }

    /**
     * The value is stored as given, in milliseconds like the default, with no range check.
     */
    fun withDuration(duration: Long): NotificationBuilder {
        this.durationMillis = duration
        return this
    }

}
