package app.ads.viewmodel

import androidx.annotation.DrawableRes

/**
 * Data model representing the information to be displayed about a playable asset.
 */
data class PlayerInfoData(
    /**
     * The main title of the content.
     */
    val title: String?,

    /**
     * An optional subtitle for the content.
     */
    val subtitle: String? = null,

    /**
     * URL for the provider's logo to be displayed alongside the content title.
     */
    val providerLogoUrl: String?,

    /**
     * The main descriptive text of the content.
     */
    val description: String?,

    /**
     * The production year of the content.
     */
    val year: String? = null,

    /**
     * Information about the cast of the content.
     */
    val castingInfo: String? = null,

    /**
     * Drawable resource ID for the parental rating icon.
     */
    @DrawableRes val parentalRatingIconResId: Int? = null,

    /**
     * Formatted string for episode information.
     */
    val episodeInfo: String? = null,

    /**
     * Flag indicating if the content is currently being broadcast live.
     */
    val isLive: Boolean = false,

    /**
     * Formatted string representing the total duration of the content.
     */
    val duration: String?,
)
