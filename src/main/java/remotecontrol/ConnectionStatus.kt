/*
 * Connection outcomes the manager receives, handling CONNECTED and CONNECTION_ERROR_STB specially.
 */
package remotecontrol

enum class ConnectionStatus {
    CONNECTED,
    CONNECTION_ERROR_STB,
    STB_NOT_RESPONDING,

    CONNECTION_ERROR_TIMEOUT,
    CONNECTION_ERROR_INVALID_SUBNET,
    CONNECTION_ERROR_INVALID_FIRMWARE_MAX,
    CONNECTION_ERROR_INVALID_FIRMWARE_MIN,

}
