package webservice

/**
 * Flavor of the web service end points a module calls.
 */
enum class WebServiceFlavor {
    PROD
}
