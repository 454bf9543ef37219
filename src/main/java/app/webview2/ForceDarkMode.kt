/*
 * Dark-mode choices for web content: follow the configuration, force on, force off.
 */
package app.webview2

enum class ForceDarkMode {
    NIGHT_AUTO,
    NIGHT_YES,
    NIGHT_NO
}
