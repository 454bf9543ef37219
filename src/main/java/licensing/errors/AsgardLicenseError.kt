/*
 * Holds a license error as Gson reads it from JSON, keyed by the SerializedName names. Gson sets
 * fields by reflection, so the private status and the private setters still get filled. Other code
 * can only read errorCode and errorDetails.
 */
package licensing.errors

import com.google.gson.annotations.SerializedName

class AsgardLicenseError {
    @SerializedName("status")
    private var status: String? = null

    @SerializedName("errorCode")
    var errorCode: String? = null
        private set

    @SerializedName("errorDetails")
    var errorDetails: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AsgardLicenseError) return false

        if (status != other.status) return false
        if (errorCode != other.errorCode) return false
        if (errorDetails != other.errorDetails) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields count as 0, so equal objects with nulls still hash alike.
        var result = status?.hashCode() ?: 0
        result = 31 * result + (errorCode?.hashCode() ?: 0)
        result = 31 * result + (errorDetails?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AsgardLicenseError(status=$status, errorCode=$errorCode, errorDetails=$errorDetails)"
    }
}
