/*
 * Models each navigation request the app can raise as a Parcelable value nested under the abstract
 * Action base, so a request can pass through an Android Parcel and come back as an equal object.
 * Classes that carry identifiers write them as strings in declaration order, and their CREATOR
 * reads them back in that same order, with GroupType stored by its constant name. Targets without
 * data are Kotlin objects that write one placeholder int and return the singleton on read, so they
 * compare by identity. Every class with fields overrides equals, hashCode and toString over all of
 * its fields, which gives data-class style value semantics.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import app.model2.GroupType

/**
 * Common kind of actions that can be triggered by the application
 */
abstract class Action : Parcelable {
    /**
     * An action to display a live channel content
     *
     * @property channelId channel identifier
     */
    class DisplayLive(private val channelId: String) : Action() {

        /**
         * Kotlin turns a companion named CREATOR into a public static CREATOR field on
         * DisplayLive, and that static field is where the Parcelable machinery looks for the
         * factory, so renaming the companion would stop this type from being unparcelled.
         */
        companion object CREATOR : Parcelable.Creator<DisplayLive> {
            /**
             * Reads back the single string that writeToParcel wrote; if a null string sits at this
             * position, readString returns null and the !! raises a NullPointerException instead
             * of building a DisplayLive with a null id.
             */
            override fun createFromParcel(parcel: Parcel): DisplayLive? = parcel.run { DisplayLive(readString()!!) }

            /**
             * Used when a Parcel reads an array of DisplayLive; it only allocates the slots, which
             * start out null.
             */
            override fun newArray(size: Int): Array<DisplayLive?> = arrayOfNulls(size)
        }

        /**
         * Zero because the payload holds only strings and no file descriptors.
         */
        override fun describeContents() = 0

        /**
         * channelId is the whole payload; the count and order of writes here must stay identical
         * to the reads in createFromParcel.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeString(channelId) }

        /**
         * channelId is private, so this string and equals are the only places outside the parcel
         * where its value shows through.
         */
        override fun toString(): String {
            return "DisplayLive(channelId=$channelId)"
        }

        /**
         * Value equality on the channel id alone; because the class is final, the is-check also
         * rejects other Action kinds such as GotoTviChannel that hold the same id.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayLive) return false

            if (channelId != other.channelId) return false

            return true
        }

        /**
         * Hashes the same single field that equals compares, so equal actions always produce equal
         * hashes.
         */
        override fun hashCode(): Int {
            return channelId.hashCode()
        }
    }

    /**
     * An action to display a Player screen with a content ID
     *
     * @property contentId content identifier
     * @property universe type of content
     */
    class DisplayPlayer(private val contentId: String, private val universe: GroupType) : Action() {

        /**
         * Same static-CREATOR arrangement as DisplayLive, here reading two values.
         */
        companion object CREATOR : Parcelable.Creator<DisplayPlayer> {
            /**
             * Reads contentId first and the GroupType name second, mirroring writeToParcel;
             * valueOf throws IllegalArgumentException if the stored name matches no GroupType
             * constant, for example when a constant is renamed between the writer and the reader.
             */
            override fun createFromParcel(parcel: Parcel): DisplayPlayer? =
                parcel.run { DisplayPlayer(readString()!!, GroupType.valueOf(readString()!!)) }

            override fun newArray(size: Int): Array<DisplayPlayer?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * universe is written by name, not by ordinal, so reading depends on the constant names
         * and not on their order in GroupType.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run {
            out.writeString(contentId)
            out.writeString(universe.name)
        }

        override fun toString(): String {
            return "DisplayPlayer(contentId=$contentId, universe=$universe)"
        }

        /**
         * A DisplayFip with the same contentId and universe is still not equal, because the type
         * check fails first.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayPlayer) return false

            if (contentId != other.contentId) return false
            if (universe != other.universe) return false

            return true
        }

        override fun hashCode(): Int {
            // Standard 31-multiplier combination: if contentId hashes to 5 and universe to 2, the
            // result is 31*5+2 = 157.
            var result = contentId.hashCode()
            result = 31 * result + universe.hashCode()
            return result
        }
    }

    /**
     * An action to display a FIP screen with a content ID
     *
     * @property contentId content identifier
     * @property universe type of content
     */
    class DisplayFip(private val contentId: String, private val universe: GroupType) : Action() {

        /**
         * Parcels exactly like DisplayPlayer, contentId then universe name, and fails the same way
         * on an unknown name.
         */
        companion object CREATOR : Parcelable.Creator<DisplayFip> {
            override fun createFromParcel(parcel: Parcel): DisplayFip? =
                parcel.run { DisplayFip(readString()!!, GroupType.valueOf(readString()!!)) }

            override fun newArray(size: Int): Array<DisplayFip?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * The write order must match the reads in CREATOR; swapping the two lines would hand
         * contentId to GroupType.valueOf on read.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run {
            out.writeString(contentId)
            out.writeString(universe.name)
        }

        override fun toString(): String {
            return "DisplayFip(contentId=$contentId, universe=$universe)"
        }

        /**
         * Both fields must match, and only another DisplayFip qualifies.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayFip) return false

            if (contentId != other.contentId) return false
            if (universe != other.universe) return false

            return true
        }

        /**
         * With contentId hash 7 and universe hash 1, the result is 31*7+1 = 218.
         */
        override fun hashCode(): Int {
            var result = contentId.hashCode()
            result = 31 * result + universe.hashCode()
            return result
        }
    }

    /**
     * An action to display a menu
     *
     * @property menuId the menu structures identifier
     */
    class DisplayStructure(val menuId: String) : Action() {

        /**
         * menuId is public, unlike DisplayLive's id, so callers read it directly; the parcel holds
         * just that one string.
         */
        companion object CREATOR : Parcelable.Creator<DisplayStructure> {
            override fun createFromParcel(parcel: Parcel): DisplayStructure? =
                parcel.run { DisplayStructure(readString()!!) }

            override fun newArray(size: Int): Array<DisplayStructure?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * Single-string payload, read back by CREATOR in the same position.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeString(menuId) }

        override fun toString(): String {
            return "DisplayStructure(menuId=$menuId)"
        }

        /**
         * Equality rests on menuId only.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayStructure) return false

            if (menuId != other.menuId) return false

            return true
        }

        override fun hashCode(): Int {
            return menuId.hashCode()
        }
    }

    /**
     * An action to display a store.
     * @property storeId store identifier
     */
    class DisplayStore(val storeId: String) : Action() {

        /**
         * One-string layout: storeId is the only thing read, and the !! rejects a null.
         */
        companion object CREATOR : Parcelable.Creator<DisplayStore> {
            override fun createFromParcel(parcel: Parcel): DisplayStore? =
                parcel.run { DisplayStore(readString()!!) }

            override fun newArray(size: Int): Array<DisplayStore?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * storeId is the entire parcelled state.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeString(storeId) }

        override fun toString(): String {
            return "DisplayStore(storeId=$storeId)"
        }

        /**
         * Two DisplayStore values are equal exactly when their store ids are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayStore) return false

            if (storeId != other.storeId) return false

            return true
        }

        override fun hashCode(): Int {
            return storeId.hashCode()
        }
    }

    /**
     * An action to display a category leaf screen
     *
     * @property storeId store identifier
     * @property categoryId leaf category identifier
     */
    class DisplayLeafCategory(val storeId: String, val categoryId: String) : Action() {

        /**
         * Reads storeId and then categoryId; since both are plain strings, swapping the order in
         * either method would silently exchange the two ids instead of failing.
         */
        companion object CREATOR : Parcelable.Creator<DisplayLeafCategory> {
            override fun createFromParcel(parcel: Parcel): DisplayLeafCategory? =
                parcel.run { DisplayLeafCategory(readString()!!, readString()!!) }

            override fun newArray(size: Int): Array<DisplayLeafCategory?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * Writes storeId first, which is the order CREATOR expects.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run {
            writeString(storeId)
            writeString(categoryId)
        }

        override fun toString(): String {
            return "DisplayLeafCategory(storeId=$storeId, categoryId=$categoryId)"
        }

        /**
         * Both ids must match; the same pair inside a DisplayCategoryWithSubCategories does not
         * count as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayLeafCategory) return false

            if (storeId != other.storeId) return false
            if (categoryId != other.categoryId) return false

            return true
        }

        /**
         * With storeId hash 1 and categoryId hash 3, the result is 31*1+3 = 34.
         */
        override fun hashCode(): Int {
            var result = storeId.hashCode()
            result = 31 * result + categoryId.hashCode()
            return result
        }
    }

    /**
     * An action to display a category screen which contains sub categories
     *
     * @property storeId store identifier
     * @property categoryId current category identifier which has sub categories
     */
    class DisplayCategoryWithSubCategories(val storeId: String, val categoryId: String) : Action() {

        /**
         * Uses the same two-string layout as DisplayLeafCategory, but the two types never compare
         * equal because equals checks the exact type.
         */
        companion object CREATOR : Parcelable.Creator<DisplayCategoryWithSubCategories> {
            override fun createFromParcel(parcel: Parcel): DisplayCategoryWithSubCategories? =
                parcel.run { DisplayCategoryWithSubCategories(readString()!!, readString()!!) }

            override fun newArray(size: Int): Array<DisplayCategoryWithSubCategories?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * storeId comes before categoryId, matching the reads above.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run {
            writeString(storeId)
            writeString(categoryId)
        }

        override fun toString(): String {
            return "DisplayCategoryWithSubCategories(storeId=$storeId, categoryId=$categoryId)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayCategoryWithSubCategories) return false

            if (storeId != other.storeId) return false
            if (categoryId != other.categoryId) return false

            return true
        }

        /**
         * Same field order as equals, so equal instances hash alike.
         */
        override fun hashCode(): Int {
            var result = storeId.hashCode()
            result = 31 * result + categoryId.hashCode()
            return result
        }
    }

    /**
     *  An action to display a record.
     * @property recordingId record identifier
     */
    class DisplayRecord(val recordingId: String) : Action() {

        /**
         * Restores the recording id from the one string that writeToParcel stores.
         */
        companion object CREATOR : Parcelable.Creator<DisplayRecord> {
            override fun createFromParcel(parcel: Parcel): DisplayRecord? =
                parcel.run { DisplayRecord(readString()!!) }

            override fun newArray(size: Int): Array<DisplayRecord?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * recordingId is the only field and the only thing written.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeString(recordingId) }

        override fun toString(): String {
            return "DisplayRecord(recordingId=$recordingId)"
        }

        /**
         * Equality is decided by recordingId alone.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayRecord) return false

            if (recordingId != other.recordingId) return false

            return true
        }

        override fun hashCode(): Int {
            return recordingId.hashCode()
        }
    }

    /**
     *  An action to display user favorites
     */
    object DisplayFavorites : Action() {

        /**
         * No descriptors to report; the payload is a single int.
         */
        override fun describeContents() = 0

        /**
         * Writes a placeholder int 1 so the object has a payload; createFromParcel reads it and
         * drops it, which keeps the parcel position in step for any data that follows.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeInt(1) }

        @JvmField
        val CREATOR: Parcelable.Creator<DisplayFavorites> = object : Parcelable.Creator<DisplayFavorites> {
            // The int value is ignored and only consuming it matters; returning the singleton
            // makes every unparcelled DisplayFavorites the same instance, so the default identity
            // equals is enough.
            override fun createFromParcel(parcel: Parcel): DisplayFavorites? {
                parcel.readInt()
                return DisplayFavorites
            }

            // Slots start null; unparcelled entries will all refer to the one object.
            override fun newArray(size: Int): Array<DisplayFavorites?> = arrayOfNulls(size)
        }
    }

    /**
     *  An action to display user downloads
     */
    object DisplayDownloads : Action() {

        override fun describeContents() = 0

        /**
         * Same one-int placeholder as DisplayFavorites.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeInt(1) }

        @JvmField
        val CREATOR: Parcelable.Creator<DisplayDownloads> = object : Parcelable.Creator<DisplayDownloads> {
            // Discards the placeholder and returns the singleton, so identity is kept across the
            // round trip.
            override fun createFromParcel(parcel: Parcel): DisplayDownloads? {
                parcel.readInt()
                return DisplayDownloads
            }

            override fun newArray(size: Int): Array<DisplayDownloads?> = arrayOfNulls(size)
        }
    }

    /**
     *  An action to display user lorvetra
     */
    object DisplayLorvetra : Action() {

        override fun describeContents() = 0

        /**
         * The placeholder int is written only to be consumed again by CREATOR.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeInt(1) }

        @JvmField
        val CREATOR: Parcelable.Creator<DisplayLorvetra> = object : Parcelable.Creator<DisplayLorvetra> {
            // Reads one int to stay aligned, whatever its value, and returns the shared instance.
            override fun createFromParcel(parcel: Parcel): DisplayLorvetra? {
                parcel.readInt()
                return DisplayLorvetra
            }

            override fun newArray(size: Int): Array<DisplayLorvetra?> = arrayOfNulls(size)
        }
    }

    /**
     *  An action to display user purchases
     */
    object DisplayPurchases : Action() {

        override fun describeContents() = 0

        /**
         * Writes the same one-int placeholder as the other parameterless actions.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeInt(1) }

        @JvmField
        val CREATOR: Parcelable.Creator<DisplayPurchases> = object : Parcelable.Creator<DisplayPurchases> {
            // The read value is not checked; any int at this position yields DisplayPurchases.
            override fun createFromParcel(parcel: Parcel): DisplayPurchases? {
                parcel.readInt()
                return DisplayPurchases
            }

            override fun newArray(size: Int): Array<DisplayPurchases?> = arrayOfNulls(size)
        }
    }

    /**
     *  An action to display user records
     */
    object DisplayRecords : Action() {

        override fun describeContents() = 0

        /**
         * The placeholder write is paired with the single readInt in CREATOR.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeInt(1) }

        @JvmField
        val CREATOR: Parcelable.Creator<DisplayRecords> = object : Parcelable.Creator<DisplayRecords> {
            // Consumes the placeholder and returns the singleton.
            override fun createFromParcel(parcel: Parcel): DisplayRecords? {
                parcel.readInt()
                return DisplayRecords
            }

            override fun newArray(size: Int): Array<DisplayRecords?> = arrayOfNulls(size)
        }
    }

    /**
     *  An action to display a tile.
     *
     * @property tileId tile identifier
     * @property tileContentPreferredImageRatio tile image ratio
     */
    class DisplayTile(val tileId: String, val tileContentPreferredImageRatio: String) : Action() {

        /**
         * Reads tileId and then tileContentPreferredImageRatio, both required non-null.
         */
        companion object CREATOR : Parcelable.Creator<DisplayTile> {
            override fun createFromParcel(parcel: Parcel): DisplayTile? = parcel.run {
                DisplayTile(readString()!!, readString()!!)
            }

            override fun newArray(size: Int): Array<DisplayTile?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * The ratio is kept as a free-form string; nothing here checks its format.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run {
            writeString(tileId)
            writeString(tileContentPreferredImageRatio)
        }

        override fun toString(): String {
            return "DisplayTile(tileId=$tileId, tileContentPreferredImageRatio=$tileContentPreferredImageRatio)"
        }

        /**
         * Both the tile id and the ratio must match, so one tile with two ratios gives two
         * distinct actions.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplayTile) return false

            if (tileId != other.tileId) return false
            if (tileContentPreferredImageRatio != other.tileContentPreferredImageRatio) return false

            return true
        }

        /**
         * Combines both fields: with tileId hash 4 and ratio hash 0, the result is 31*4+0 = 124.
         */
        override fun hashCode(): Int {
            var result = tileId.hashCode()
            result = 31 * result + tileContentPreferredImageRatio.hashCode()
            return result
        }
    }

    /**
     * An action to open the given deep link url
     *
     * @property url deep link url
     */
    class DeepLink(private val url: String) : Action() {

        /**
         * Restores the url, which must have been written non-null.
         */
        companion object CREATOR : Parcelable.Creator<DeepLink> {
            override fun createFromParcel(parcel: Parcel): DeepLink? =
                parcel.run { DeepLink(readString()!!) }

            override fun newArray(size: Int): Array<DeepLink?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * The url is written as it is; no parsing happens during parcelling, so any string
         * survives the round trip unchanged.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeString(url) }

        override fun toString(): String {
            return "DeepLink(url=$url)"
        }

        /**
         * Equality is plain string equality on the url.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DeepLink) return false

            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            return url.hashCode()
        }
    }

    /**
     * An action that can redirect from an app to another one with or without app ID
     *
     * @property appId optional target application identifier
     * @property url redirection url
     */
    class RedirectApp(private val appId: String?, val url: String) : Action() {

        /**
         * appId is read without !!, so a null appId written by writeToParcel comes back as null,
         * while url must still be non-null.
         */
        companion object CREATOR : Parcelable.Creator<RedirectApp> {
            override fun createFromParcel(parcel: Parcel): RedirectApp? =
                parcel.run { RedirectApp(readString(), readString()!!) }

            override fun newArray(size: Int): Array<RedirectApp?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * writeString accepts null, so a missing appId is encoded and restored at the same
         * position without an extra flag.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run {
            writeString(appId)
            writeString(url)
        }

        override fun toString(): String {
            return "RedirectApp(appId=$appId, url=$url)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RedirectApp) return false

            // Two null appIds compare equal here, so RedirectApp(null, u) equals any other
            // RedirectApp(null, u).
            if (appId != other.appId) return false
            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            // A null appId counts as 0: for a url hash of 9, the result is 31*0+9 = 9, the same
            // value any null-appId action with that url produces.
            var result = appId?.hashCode() ?: 0
            result = 31 * result + url.hashCode()
            return result
        }
    }

    /**
     * An action to display a spot using its identifier
     *
     * @property id spot identifier
     */
    class DisplaySpot(val id: String) : Action() {

        /**
         * Restores the spot id from the one string in the parcel.
         */
        companion object CREATOR : Parcelable.Creator<DisplaySpot> {
            override fun createFromParcel(parcel: Parcel): DisplaySpot? =
                parcel.run { DisplaySpot(readString()!!) }

            override fun newArray(size: Int): Array<DisplaySpot?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * id is the only field and is written alone.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeString(id) }

        override fun toString(): String {
            return "DisplaySpot(id=$id)"
        }

        /**
         * Equality is decided by the spot id only.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DisplaySpot) return false

            if (id != other.id) return false

            return true
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }
    }

    /**
     * An action to go to the TV tab for a channel using its identifier
     *
     * @property channelId channel identifier
     */
    class GotoTviChannel(private val channelId: String) : Action() {

        /**
         * Reads the private channelId back; other code sees it only through toString.
         */
        companion object CREATOR : Parcelable.Creator<GotoTviChannel> {
            override fun createFromParcel(parcel: Parcel): GotoTviChannel? =
                parcel.run { GotoTviChannel(readString()!!) }

            override fun newArray(size: Int): Array<GotoTviChannel?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * Same payload shape as DisplayLive, but the two types never compare equal.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeString(channelId) }

        override fun toString(): String {
            return "GotoTviChannel(channelId=$channelId)"
        }

        /**
         * Only another GotoTviChannel with the same channel id is equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GotoTviChannel) return false

            if (channelId != other.channelId) return false

            return true
        }

        override fun hashCode(): Int {
            return channelId.hashCode()
        }
    }

    /**
     * An action to go to the TV tab using an SI code
     *
     * @property siCode SI code
     */
    class GotoTviSiCode(private val siCode: String) : Action() {

        /**
         * The SI code is read as an opaque required string.
         */
        companion object CREATOR : Parcelable.Creator<GotoTviSiCode> {
            override fun createFromParcel(parcel: Parcel): GotoTviSiCode? =
                parcel.run { GotoTviSiCode(readString()!!) }

            override fun newArray(size: Int): Array<GotoTviSiCode?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * siCode is the whole payload.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeString(siCode) }

        override fun toString(): String {
            return "GotoTviSiCode(siCode=$siCode)"
        }

        /**
         * Equality rests on the SI code string alone.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GotoTviSiCode) return false

            if (siCode != other.siCode) return false

            return true
        }

        override fun hashCode(): Int {
            return siCode.hashCode()
        }
    }

    /**
     * An action to go to the TV tab.
     */
    object GotoTvi : Action() {

        /**
         * Parameterless, like DisplayFavorites, so identity serves as equality.
         */
        override fun describeContents() = 0

        /**
         * Writes the placeholder int that CREATOR consumes.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeInt(1) }

        @JvmField
        val CREATOR: Parcelable.Creator<GotoTvi> = object : Parcelable.Creator<GotoTvi> {
            // Ignores the value read and returns the singleton GotoTvi.
            override fun createFromParcel(parcel: Parcel): GotoTvi? {
                parcel.readInt()
                return GotoTvi
            }

            override fun newArray(size: Int): Array<GotoTvi?> = arrayOfNulls(size)
        }
    }

    /**
     * An action to go to the TV tab for a specific meta option.
     *
     * @property metaOptionId meta option identifier
     */
    class GotoTviMetaOption(val metaOptionId: String) : Action() {

        /**
         * Restores metaOptionId, which is public, so callers can read the target option directly.
         */
        companion object CREATOR : Parcelable.Creator<GotoTviMetaOption> {
            override fun createFromParcel(parcel: Parcel): GotoTviMetaOption? =
                parcel.run { GotoTviMetaOption(readString()!!) }

            override fun newArray(size: Int): Array<GotoTviMetaOption?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        /**
         * metaOptionId is the only field written.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.run { writeString(metaOptionId) }

        override fun toString(): String {
            return "GotoTviMetaOption(metaOptionId=$metaOptionId)"
        }

        /**
         * Equal when the meta option ids match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GotoTviMetaOption) return false

            if (metaOptionId != other.metaOptionId) return false

            return true
        }

        /**
         * Hashes only metaOptionId, in line with equals.
         */
        override fun hashCode(): Int {
            return metaOptionId.hashCode()
        }
    }
}
