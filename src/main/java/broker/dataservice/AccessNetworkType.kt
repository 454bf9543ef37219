package broker.dataservice

/**
 * Access network type
 *
 * @property value string representing the connections as defined by the business
 */
enum class AccessNetworkType(val value: String) {
    /**
     * Fiber To The Building
     */
    FTTB("fttb"),

    /**
     * DSL
     */
    DSL("dsl"),

    /**
     * Fiber To The Home
     */
    FTTH("ftth"),

    /**
     * Undefined (e.g. cannot be determined or other)
     */
    Undefined("undefined")
}
