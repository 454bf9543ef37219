package app.epg.service

import app.model.livesession.LiveSessionDeviceIxreVo
import app.model.livesession.LiveSessionErrorCode
import app.model.livesession.LiveSessionErrorIxreVo
import app.model.livesession.LiveSessionResult
import app.live.session.LiveSessionDevice
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("LiveSessionConverters")

/**
 * Convenience method to convert an input value in seconds into a Duration in milli-seconds. If the value to
 * convert is null or not positive then the given defaultDurationMs will be returned.
 */
fun Int?.toDurationMs(defaultDurationMs: Long = 0L): Long =
    if (this == null || this <= 0) {
        // Null, zero and negative seconds all give the default.
        defaultDurationMs
    } else {
        // Multiplying by a Long keeps large values from overflowing Int, so 90 gives 90000.
        this * 1000L
    }

/**
 * Convenience method to verify if given return code is "success" or not.
 */
fun String?.isSuccess() = this != null && this.equals("success", true)

/**
 * Convenience method to convert a LiveSessionDeviceIxreVo into a LiveSessionDevice object
 */
fun LiveSessionDeviceIxreVo.toSessionInfo() : LiveSessionDevice
    = LiveSessionDevice(this.nameDevice, this.device, this.app)

/**
 * Convenience method to convert a LiveSessionErrorIxreVo into a LiveSessionDevicesResult object
 */
fun LiveSessionErrorIxreVo.toSessionDetails() : LiveSessionResult.LiveSessionDevicesResult {
    // Null devices become an empty list.
    return LiveSessionResult.LiveSessionDevicesResult(
        returnCode = this.returnCode,
        ttlChannelScds = this.ttlChannelScds,
        waitingDelayScds = this.waitingDelayScds,
        errorCode = this.errorCode,
        errorMsg = this.errorMsg,
        devices = this.devices ?: emptyList()
    )
}

/**
 * Null maps to its own code, separate from an unrecognised value. Matching is case-sensitive,
 * unlike isSuccess, so "gsl001" gives UNKNOWN.
 */
fun String?.parseGslCode(): LiveSessionErrorCode {
    return when(this) {
        null -> LiveSessionErrorCode.NULL
        "GSL001" -> LiveSessionErrorCode.GSL001
        "GSL002" -> LiveSessionErrorCode.GSL002
        "GSL003" -> LiveSessionErrorCode.GSL003
        "GSL004" -> LiveSessionErrorCode.GSL004
        "GSL005" -> LiveSessionErrorCode.GSL005
        "GSL006" -> LiveSessionErrorCode.GSL006
        "GSL099" -> LiveSessionErrorCode.GSL099
        else -> LiveSessionErrorCode.UNKNOWN
    }
}
