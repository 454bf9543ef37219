/*
 * Three recordability states a channel can be in, including no access.
 */
package recording

enum class ChannelRecordability {
    CHANNEL_RECORDABLE,
    CHANNEL_NOT_RECORDABLE,
    CHANNEL_WITH_NO_ACCESS
}
