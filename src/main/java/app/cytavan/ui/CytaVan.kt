package app.cytavan.ui

/**
 * Included contents data class
 *
 * @param name content provider name
 * @param logoUrl content provider logo url
 */
data class CytaVan(val name: String, val logoUrl: String?)
