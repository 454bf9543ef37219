package app.model.asgard

import com.google.gson.annotations.SerializedName

/**
 * Asgard error web service model.
 * @property internalErrorName Name of the error.
 * @property internalMessage Internal message.
 * @property userErrorCode Code of error.
 * @property userMessage User message.
 */
data class AsgardErrorIxreVo(
        @field:SerializedName("internalErrorName")
        var internalErrorName: String? = null,

        @field:SerializedName("internalMessage")
        private var internalMessage: String? = null,

        @field:SerializedName("userErrorCode")
        var userErrorCode: String? = null,

        @field:SerializedName("userMessage")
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
