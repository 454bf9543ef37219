package app.cast

/**
 * Strips the persistent Cast media route provider prefixes from a route ID,
 * so that routes registered under those variants can be compared.
 */
fun String.normalizeCastRouteId(): String =
    removePrefix("com.google.android.gms/.cast.media.CastMediaRouteProviderService_Persistent:")
        .removePrefix("com.google.android.gms/.cast.media.CastMediaRoute2ProviderService_Persistent:")
