package app.model

/**
 * Where the usage ("sun") reports go: the built-in endpoint, or another address.
 */
sealed class SunConf {

    object SunConfDefault : SunConf()

    data class Other(val url: String) : SunConf()
}
