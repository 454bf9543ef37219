/*
 * Gson-filled pair of internalErrorName and internalMessage from a license error's JSON. Only
 * internalMessage can be read from outside, and its setter is private, so values come from Gson's
 * reflective filling.
 */
package licensing.errors

import com.google.gson.annotations.SerializedName

class AsgardLicenseErrorDetails {
    @SerializedName("internalErrorName")
    private var internalErrorName: String? = null

    @SerializedName("internalMessage")
    var internalMessage: String? =
        null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AsgardLicenseErrorDetails) return false

        if (internalErrorName != other.internalErrorName) return false
        if (internalMessage != other.internalMessage) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the internalErrorName hash, then 31 * result plus the internalMessage hash;
        // both null gives 31*0+0 = 0.
        var result = internalErrorName?.hashCode() ?: 0
        result = 31 * result + (internalMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AsgardLicenseErrorDetails(internalErrorName=$internalErrorName, internalMessage=$internalMessage)"
    }
}
