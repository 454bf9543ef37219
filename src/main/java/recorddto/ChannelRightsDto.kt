package recorddto

/**
 * Store channel rights
 */
data class ChannelRightsDto(val channelEpgId: String, val hasAccess: Boolean, val isNpvr: Boolean)
