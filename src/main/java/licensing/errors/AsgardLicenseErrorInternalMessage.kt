/*
 * Gson-filled model of a license error's internal message, with six nullable string fields named
 * by their JSON keys. Only appExceptionId is readable from outside; the other five are private and
 * appear only in equals, hashCode and toString. Two instances are equal when all six fields match,
 * with null matching null.
 */
package licensing.errors

import com.google.gson.annotations.SerializedName

class AsgardLicenseErrorInternalMessage {
    @SerializedName("appExceptionId")
    var appExceptionId: String? = null
        private set

    @SerializedName("exceptionMessage")
    private var exceptionMessage: String? = null

    @SerializedName("internalCode")
    private var internalCode: String? = null

    @SerializedName("internalMessage")
    private var internalMessage: String? = null

    @SerializedName("userCode")
    private var userCode: String? = null

    @SerializedName("userMessage")
    private var userMessage: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AsgardLicenseErrorInternalMessage) return false

        if (appExceptionId != other.appExceptionId) return false
        if (exceptionMessage != other.exceptionMessage) return false
        if (internalCode != other.internalCode) return false
        if (internalMessage != other.internalMessage) return false
        if (userCode != other.userCode) return false
        if (userMessage != other.userMessage) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the six field hashes in declaration order with multiplier 31, using 0 for null; if
        // only userMessage is set, the result is just its hash, since every earlier step yields
        // 31*0+0.
        var result = appExceptionId?.hashCode() ?: 0
        result = 31 * result + (exceptionMessage?.hashCode() ?: 0)
        result = 31 * result + (internalCode?.hashCode() ?: 0)
        result = 31 * result + (internalMessage?.hashCode() ?: 0)
        result = 31 * result + (userCode?.hashCode() ?: 0)
        result = 31 * result + (userMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AsgardLicenseErrorInternalMessage(appExceptionId=$appExceptionId, exceptionMessage=$exceptionMessage, " +
                "internalCode=$internalCode, internalMessage=$internalMessage, userCode=$userCode, userMessage=$userMessage)"
    }
}
