/*
 * Channel value with a name, zappingNumber and epgId, where only the logo URL may be null.
 */
package app.parc.error

data class TviChannel (val name: String, val zappingNumber: String, val epgId: String, val logoUrl: String?)
