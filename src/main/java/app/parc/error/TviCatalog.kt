/*
 * Immutable catalog value pairing a code with its ordered category list.
 */
package app.parc.error

data class TviCatalog (val code: String, val categories:List<TviCategory>)
