package model

import remotecontrol.StbType

/**
 * A set-top box the remote control can drive: found by discovery at [ipAddress], of type
 * [stbType], shown under [name]. Two models are the same box when address and type match.
 */
class RemoteControlModel(
    val ipAddress: String,
    val stbType: StbType,
    val name: String,
) {
    enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        ERROR
    }

    /** Where the transports connect to. */
    val address: String get() = ipAddress

    /** Identifies the box in lists and intents: its name, which the menus hand on. */
    val id: String get() = name

    /** Key of the box in the discovery log. */
    val key: String get() = id

    @Volatile var connectionState: ConnectionState = ConnectionState.DISCONNECTED

    /** The power state the box last reported. */
    @Volatile var isPowerOn: Boolean = false

    val powerOff: Boolean get() = !isPowerOn

    fun setPowerOff(powerOff: Boolean) {
        isPowerOn = !powerOff
    }

    /** Whether the box type can be driven (see [StbType.isActive]). */
    val isActive: Boolean get() = stbType.isActive

    /** Keys can be sent: the box is connected (on or off: the power key switches it back on). */
    val isReady: Boolean get() = connectionState == ConnectionState.CONNECTED

    /** The text shown for the box in menus. */
    fun label(): String = name

    override fun equals(other: Any?): Boolean =
        other is RemoteControlModel && other.ipAddress == ipAddress && other.stbType == stbType

    override fun hashCode(): Int = 31 * ipAddress.hashCode() + stbType.hashCode()

    override fun toString(): String = "RemoteControlModel($id, $connectionState)"
}
