package app.model.asgard

import com.google.gson.annotations.SerializedName

/**
 * The unregister device by user request.
 * @property deviceId The deviceId to unregister
 * @property token The token to secure the request
 */
data class AsgardDeleteDeviceRequestIxreVo(
        @field:SerializedName("deviceId") private var deviceId: String,
        @field:SerializedName("token") private var token: String
) {

    /**
     * Keeps the data class field order: deviceId, then token.
     */
    override fun toString(): String {
        return "AsgardDeleteDeviceRequestIxreVo(" +
                "deviceId=$deviceId, " +
                "token=$token)"
    }

}
