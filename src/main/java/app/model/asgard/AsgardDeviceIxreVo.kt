package app.model.asgard

import com.google.gson.annotations.SerializedName

/**
 * Asgard device model.
 * @property deviceId Id of the device.
 * @property deviceName Name of the device, example "SAMSUNG GT-I9301I"
 * @property deviceType Type of device, example"tablet", "phone", "stb", "sttb"
 * @property osName Name of operating system, example "android"
 * @property osVersion Version of operating system, example "4.1.2"
 * @property resolution Resolution of the screen, example "720x1280"
 * @property description Description of the device by user, example "SAMSUNG GT-I9301I"
 * @property logon Logon nickname of user
 */
class AsgardDeviceIxreVo {

    /**
     * Only deviceId and deviceName can be read outside the class, and both are set only from
     * inside it. The other fields are private.
     */
    @SerializedName("deviceId")
     var deviceId: String? = null
        private set

    @SerializedName("deviceName")
     var deviceName: String? = null
        private set

    @SerializedName("deviceType")
    private var deviceType: String? = null

    @SerializedName("osName")
    private var osName: String? = null

    @SerializedName("osVersion")
    private var osVersion: String? = null

    @SerializedName("resolution")
    private var resolution: String? = null

    @SerializedName("description")
    private var description: String? = null

    @SerializedName("logon")
    private var logon: String? = null

    /**
     * Two models are equal only when all eight fields match, and a null field matches only another
     * null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AsgardDeviceIxreVo) {
            return false
        }
        if (this.deviceId != other.deviceId) {
            return false
        }
        if (this.deviceName != other.deviceName) {
            return false
        }
        if (this.deviceType != other.deviceType) {
            return false
        }
        if (this.osName != other.osName) {
            return false
        }
        if (this.osVersion != other.osVersion) {
            return false
        }
        if (this.resolution != other.resolution) {
            return false
        }
        if (this.description != other.description) {
            return false
        }
        if (this.logon != other.logon) {
            return false
        }
        return true
    }

    /**
     * All fields, deviceId included, use the nullable hashCode, which gives 0 for null. Folding
     * follows the same field order as equals, so equal models hash equally.
     */
    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + osName.hashCode()
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + resolution.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + logon.hashCode()
        return result
    }


    /**
     * Prints every field, including the private ones, with null fields shown as "null".
     */
    override fun toString(): String {
        return "AsgardDeviceIxreVo(" +
                "deviceId=" + this.deviceId + ", " +
                "deviceName=" + this.deviceName + ", " +
                "deviceType=" + this.deviceType + ", " +
                "osName=" + this.osName + ", " +
                "osVersion=" + this.osVersion + ", " +
                "resolution=" + this.resolution + ", " +
                "description=" + this.description + ", " +
                "logon=" + this.logon + ")"
    }

}
