/*
 * Set-top box types, each carrying an isActive flag that discovery checks before reporting a box.
 */
package remotecontrol

import android.net.nsd.NsdServiceInfo

enum class StbType(val isActive: Boolean) {
    EVO(true),
    LABOX(true),
    STB7(true),
    STB8(true)
    ;

    companion object {
        private const val LABOX_AVAHI_SERVICE_NAME_PREFIX = "ws_server"
        private const val STB7_AVAHI_SERVICE_NAME_PREFIX = "STB7"
        private const val STB8_AVAHI_SERVICE_NAME_PREFIX = "STB8"

        /**
         * Matches substrings of the service name in a fixed order and returns the first match, or
         * null if none matches. EVO has no pattern, so it is never returned.
         */
        fun fromServiceInfo(nsdServiceInfo: NsdServiceInfo): StbType? {
            return when {
                // A name containing both "ws_server" and "STB7" resolves to LABOX, because this
                // check runs first.
                nsdServiceInfo.serviceName.contains(LABOX_AVAHI_SERVICE_NAME_PREFIX) -> LABOX
                nsdServiceInfo.serviceName.contains(STB7_AVAHI_SERVICE_NAME_PREFIX) -> STB7
                nsdServiceInfo.serviceName.contains(STB8_AVAHI_SERVICE_NAME_PREFIX) -> STB8
                else -> null
            }
        }
    }

}
