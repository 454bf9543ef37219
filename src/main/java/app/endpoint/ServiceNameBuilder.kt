/*
 * Derives a service name from an endpoint by joining three parts chosen by substring tests: a
 * prefix, an environment suffix and a platform suffix, each of the last two possibly empty.
 */
package app.endpoint

/**
 * Build service name based on given endpoint.
 *
 */
object ServiceNameBuilder {

    fun buildServiceName(defaultServiceNamePrefix: String, endPoint: String): String {
        // The first match in each when wins; for example, prefix "svc" with "api-dev.x-stb" gives
        // "svcdev_stb", and "cdn.x" gives "cdn".
        return (if (endPoint.contains("cdn.")) {
                    "cdn"
                } else {
                    defaultServiceNamePrefix
                }) +
                when {
                    endPoint.contains("-fut.") -> "fut"
                    endPoint.contains("-dev.") -> "dev"
                    endPoint.contains("-int.") -> "int"
                    else -> ""
                } +
                when {
                    endPoint.contains("tvportal.example") -> "_rbp"
                    endPoint.contains("-stb") -> "_stb"
                    else -> ""
                }
    }

}
