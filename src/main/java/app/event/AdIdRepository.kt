package app.event

/**
 * The advertising id the device reports to the usage service, when the user allows it.
 */
interface AdIdRepository {
    val adId: String?
}
