package app.types

/**
 * Marker interface with two type parameters.
 */
interface PairMarker<P, Q>
