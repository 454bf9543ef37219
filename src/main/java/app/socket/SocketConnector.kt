/*
 * Opens a blocking TCP SocketChannel to host and port with keep-alive, a one-second linger and a
 * 10-second socket timeout, and returns it once connected or throws otherwise.
 */
package app.socket

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.InetSocketAddress
import java.nio.channels.SocketChannel

object SocketConnector {
    private val LOG: Logger = LoggerFactory.getLogger(SocketConnector::class.java)

    @Throws(Exception::class)
    fun connect(host: String, port: Int, timeout: Int): SocketChannel {
        // Only one connection attempt
        for (retry in 0..0) {
            try {
                val ch = SocketChannel.open()

                ch.configureBlocking(true)
                ch.socket().soTimeout = 10000
                ch.socket().setSoLinger(true, 1)
                ch.socket().keepAlive = true

                // In blocking mode connect returns only once connected or else throws, so the
                // finishConnect polling below, in 300 ms steps up to timeout ms, normally ends at
                // once.
                ch.connect(InetSocketAddress(host, port))
                val startts = System.currentTimeMillis()

                var elapsed: Long = 0
                while (!ch.finishConnect() && elapsed < timeout) {
                    try {
                        Thread.sleep(300)
                    } catch (e: InterruptedException) {
                        // NOOP
                    }
                    elapsed = System.currentTimeMillis() - startts
                }
                if (ch.finishConnect()) {
                    return ch
                }
            } catch (ex: Exception) {
            } catch (ae: AssertionError) {
            }
        }
        // Any failure in the single attempt, including an AssertionError, is swallowed and
        // surfaces only as this generic Exception.
        throw Exception("")
    }
}
