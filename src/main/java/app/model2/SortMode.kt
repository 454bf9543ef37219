/*
 * Lists the sort modes with their string values; the value for DIFFUSION_DATE has no underscore.
 */
package app.model2

enum class SortMode(
    val value: String,
) {
    DEFAULT("DEFAULT"),
    DIFFUSION_DATE("DIFFUSIONDATE"),
    SEQUENCE("SEQUENCE"),
}
