/*
 * Holds optional download statistics split into CDN and peer-to-peer parts, with byte, time and
 * segment figures; every value defaults to null.
 */
package player.stats

public open class DownloadStats(
    public val cdnStats: CdnStats? = null,
    public val p2pStats: P2pStats? = null,
    private val totalDownloadedBytes: Long? = null,
    private val lastSecondsTraffic: Long? = null,
    private val lastSeconds: Double? = null,
    public val segmentDuration: Long? = null
)
