/*
 * Holds a user profile with a derived first auth id, an infrastructure check and a placeholder
 * factory.
 */
package profile.dto

data class ProfileDto(

    val siebelId: String?,

    val procableId: String?,

    val infrastructure: String,

    val pvr: Boolean,

    val externalAuthIds: List<ExternalAuthIdDto>,
) {

    /**
     * Uses first(), which throws NoSuchElementException when externalAuthIds is empty.
     */
    val firstAuthId: String get() {
        return externalAuthIds.first().id
    }

    fun isFttb(): Boolean {
        // This is an exact, case-sensitive match, so "fttb" gives false.
        return infrastructure == "FTTB"
    }

    companion object {
        /**
         * Placeholder profile with empty strings; its single auth id keeps firstAuthId from
         * throwing.
         */
        fun defaultProfile(): ProfileDto {
            // Empty strings, and a single auth id whose state is "off".
            return ProfileDto(
                siebelId = "",
                procableId = "",
                infrastructure = "",
                pvr = false,
                externalAuthIds = listOf(
                    ExternalAuthIdDto(
                        id = "",
                        state = "off",
                        sessionRequired = false
                    )
                )
            )
        }
    }
}
