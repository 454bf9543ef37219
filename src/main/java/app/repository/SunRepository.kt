package app.repository

/**
 * What the usage service must be told again: the identities or the push settings of the
 * application changed.
 */
interface SunRepository {

    fun updateIdentities()

    fun updatePushConfiguration()

    /** The push token or the notification setting changed. */
    fun onPushChanged() = updatePushConfiguration()
}
