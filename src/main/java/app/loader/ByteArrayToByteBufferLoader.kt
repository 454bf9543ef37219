package app.loader

import coil.request.Options as m_2
import java.nio.ByteBuffer

/**
 * Converts a [ByteArray] to a [ByteBuffer].
 */
internal class ByteArrayToByteBufferLoader : ModelLoader<ByteArray, ByteBuffer> {

    /**
     * The buffer is backed by data, so later writes to the array show through.
     */
    override fun convert(data: ByteArray, options: m_2): ByteBuffer = ByteBuffer.wrap(data)

}
