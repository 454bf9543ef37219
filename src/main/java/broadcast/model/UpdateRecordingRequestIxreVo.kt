package broadcast.model

import nc.c

/**
 * WS model used to update a recording.
 */
internal data class UpdateRecordingRequestIxreVo(
    @c("subscriberBeginMarginMillis") val subscriberBeginMarginMillis: Long,
    @c("subscriberEndMarginMillis") val subscriberEndMarginMillis: Long
)
