package app.messaging

/**
 * Gathers the different type of message channels for messaging module.
 */
enum class ChannelType {
    /**
     * The channel is SMS.
     */
    SMS,

    /**
     * The channel is EMAIL.
     */
    EMAIL,

    /**
     * The channel is something different from already defined channel type.
     */
    OTHER;

    /**
     * Get the name of channel type.
     */
    val channelName: String
        get() = name

    /**
     * Empty companion, so extensions can be declared on ChannelType.Companion.
     */
    companion object
}
