package protocol

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

/** Thrown when a stream was reset, carrying the reset's error code. */
class StreamResetException(@JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
