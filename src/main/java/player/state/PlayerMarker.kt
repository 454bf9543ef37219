/*
 * Declares an empty open class meant as a base to extend.
 */
package player.state

open class PlayerMarker
