/*
 * Enumerates two channel modes; declaration order fixes each constant's ordinal.
 */
package app.channels

enum class ChannelMode {
    FAVORITES,
    RECORD_PICKER
}
