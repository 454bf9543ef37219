package com.dalrera.android.tv.v2.model

/**
 * Represent the location where an error happened.
 */
enum class ErrorLocation {

    /** Error about the source (path not found, source parse error...) */
    SOURCE,

    /** Error bind to a drm system (like an error of entitlement) */
    DRM,

    /** we dont know the real source of the problem */
    UNKNOWN
}
