/*
 * Types of account line, each paired with the string it is stored under.
 */
package app.account3

enum class AccountLineType(val dbValue: String) {
    Landline("landline"),
    Mobile("mobile"),
    OTT("ott"),
    OMT("omt"),
    NEXTTV("nexttv")
}
