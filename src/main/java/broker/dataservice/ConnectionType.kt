package broker.dataservice

/**
 * Connection type
 *
 * @property value string representing the connections as defined by the business
 */
enum class ConnectionType(val value: String) {
    /**
     * WiFi connection
     */
    WiFi("wifi"),

    /**
     * Ethernet connection
     */
    Ethernet("ethernet"),

    /**
     * No connection
     */
    None("none")
}
