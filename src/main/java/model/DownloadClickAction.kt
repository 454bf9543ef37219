package model

/**
 * What a tap on a download card asks for: open (play) the download, or delete it.
 */
enum class DownloadClickAction {
    OPEN,
    DELETE
}
