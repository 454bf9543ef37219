/*
 * Immutable client and endpoint settings; adult content defaults to off.
 */
package npvr.dataservice

data class DaltevelNpvrRecordDataServiceConfig(
    val app: String,
    val device: String,
    val endpointDaltevel: String,
    val wsUserAgent: String,
    val allowAdultContent: Boolean = false
)
