package app.model.asgard

import com.google.gson.annotations.SerializedName as c

/**
 * Asgard error web service model.
 * @property internalErrorName Name of the error.
 * @property internalMessage Internal message.
 * @property userErrorCode Code of error.
 * @property userMessage User message.
 */
data class AsgardErrorIxreVo(
        @field:c("internalErrorName")
        var internalErrorName: String? = null,

        @field:c("internalMessage")
        private var internalMessage: String? = null,

        @field:c("userErrorCode")
        var userErrorCode: String? = null,

        @field:c("userMessage")
        var userMessage: String? = null
) {

    /**
     * Replaces the data class default and also prints the private internalMessage. Null fields
     * appear as "null".
     */
    override fun toString(): String {
        return "AsgardErrorIxreVo(" +
                "internalErrorName=" + this.internalErrorName + ", " +
                "internalMessage=" + this.internalMessage + ", " +
                "userErrorCode=" + this.userErrorCode + ", " +
                "userMessage=" + this.userMessage + ")"
    }

}
