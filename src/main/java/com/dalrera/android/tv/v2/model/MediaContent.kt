package com.dalrera.android.tv.v2.model

import java.io.Serializable

/**
 * Represents a generic stream type object that will be played by the media player system.
 * The object must be serializable in order to be stored.
 */
interface MediaContent : Serializable {

    /**
     * Identifier of the media content.
     */
    val id: String

    /**
     * Title to display to the player (if live, it must include date and time of the live)
     */
    val title: String

    /**
     * Must return true if you consider the current object identical
     * to the content provided as parameter. For simple case, just call this.id == another.id.
     * But in some case, for a stream id for example can match with multiple mediacontent.
     */
    fun isSameMediaContentAs(another: MediaContent): Boolean
}
