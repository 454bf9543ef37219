package app.download

/**
 * Represent a download media profile. Client needs to use it
 * property when adding / removing / reading a collection of item
 */
class DownloadMediaProfile private constructor() {
    /**
     * Profiles hold no fields and equals is not overridden, so the two differ only by identity.
     */
    companion object {
        /**
         * Default download profile
         */
        val defaultProfile = DownloadMediaProfile()

        /**
         * A download profile that is not the default one
         */
        val alternateProfile = DownloadMediaProfile()
    }

    override fun toString(): String {
        return ""
    }
}
