package app.loader

import coil.request.Options
import java.nio.ByteBuffer

/**
 * Converts a [ByteArray] to a [ByteBuffer].
 */
internal class ByteArrayToByteBufferLoader : ModelLoader<ByteArray, ByteBuffer> {

    /**
     * The buffer is backed by data, so later writes to the array show through.
     */
    override fun convert(data: ByteArray, options: Options): ByteBuffer = ByteBuffer.wrap(data)

}
