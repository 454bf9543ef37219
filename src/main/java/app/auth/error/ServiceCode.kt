/*
 * Lists three service codes, each carrying its own name as its value.
 */
package app.auth.error

enum class ServiceCode(val value: String) {
    BFM("BFM"), SFR("SFR"), RED("RED")
}
