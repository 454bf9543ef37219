package app.lock

/**
 * Told when the application was updated to another version.
 */
interface StateListener {

    /**
     * @param isMajorMinorChanged true when the major or minor part of the version changed, or when
     * the previous version is unknown.
     */
    fun onVersionChanged(isMajorMinorChanged: Boolean)
}
