/*
 * Lists settings entries, each with a title string resource, an optional card background drawable
 * and a checkBackgroundRestricted flag. The first eight entries, SHOP through RADIOS, have a card
 * background; every later entry passes null for it. Entry order is the declaration order, which
 * values() and ordinal follow, so moving an entry changes both.
 */
package app.deeplink2

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.glide.Drawables
import app.glide.StringResources

/**
 * Only cardBackgroundResId is nullable; the title resource is set for every entry.
 */
enum class SettingsItem(
    @StringRes val titleResId: Int,
    @DrawableRes val cardBackgroundResId: Int?,
    val checkBackgroundRestricted: Boolean
) {
    SHOP(
        StringResources.shopTitle,
        Drawables.shopCardBackground,
        false
    ),
    SUBSCRIBE_OPTIONS(
        StringResources.subscribeOptionsTitle,
        Drawables.subscribeOptionsCardBackground,
        false
    ),
    RECORDS(
        StringResources.recordsTitle,
        Drawables.recordsCardBackground,
        false
    ),
    FAVORITES(
        StringResources.favoritesTitle,
        Drawables.favoritesCardBackground,
        false
    ),
    PURCHASES(
        StringResources.purchasesTitle,
        Drawables.purchasesCardBackground,
        false
    ),
    LORVETRA(
        StringResources.lorvetraTitle,
        Drawables.lorvetraCardBackground,
        false
    ),
    /**
     * DOWNLOADS and RADIOS are the only entries with checkBackgroundRestricted set to true; every
     * other entry passes false.
     */
    DOWNLOADS(
        StringResources.downloadsTitle,
        Drawables.downloadsCardBackground,
        true
    ),
    RADIOS(
        StringResources.radiosTitle,
        Drawables.radiosCardBackground,
        true
    ),
    /**
     * From here on each entry has no card background, so cardBackgroundResId is null and any code
     * reading it must handle null.
     */
    FAVORITE_CHANNELS(StringResources.favoriteChannelsTitle, null, false),
    REMINDER_SETTINGS(StringResources.reminderSettingsTitle, null, false),
    NOTIFICATIONS(StringResources.notificationsTitle, null, false),
    RECOMMENDATIONS(StringResources.recommendationsTitle, null, false),
    CONNECTED_DEVICES(StringResources.connectedDevicesTitle, null, false),
    VIDEO_MODE(StringResources.videoModeTitle, null, false),
    THEME(StringResources.themeTitle, null, false),
    RESET(StringResources.resetTitle, null, false),
    APPLICATIONS(StringResources.applicationsTitle, null, false),
    NEED_HELP(StringResources.needHelpTitle, null, false),
    RATE_APP(StringResources.rateAppTitle, null, false),
    LICENCES(StringResources.licencesTitle, null, false),
    LEGAL(StringResources.legalTitle, null, false),
    ABOUT_SECURITY(StringResources.aboutSecurityTitle, null, false),
    PRIVACY(StringResources.privacyTitle, null, false),
    VERSION(StringResources.versionTitle, null, false),
    DEVELOPER_MODE(StringResources.developerModeTitle, null, false)
}
