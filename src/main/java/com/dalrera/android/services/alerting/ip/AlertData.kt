package com.dalrera.android.services.alerting.ip

import android.net.Uri
import android.os.Bundle
import androidx.annotation.AnyThread
import androidx.annotation.IntDef
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import com.dalrera.android.services.platform.interfaces.XmsPushDataService.RemoteMessage
import org.slf4j.LoggerFactory
import java.util.Locale

/**
 * AlertData
 *
 * bundle with complete data
 *
 */
@Keep
open class AlertData {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(AlertData::class.java)

        /**
         * Type is not specified
         */
        const val TYPE_TECHNICAL = 0

        /**
         * Type is system
         */
        const val TYPE_SYSTEM = 1

        /**
         * Type is popup
         */
        const val TYPE_POPUP = 2

        /**
         * Type is webview
         */
        const val TYPE_WEBVIEW = 3

        /**
         * Type technical alias
         */
        private const val TYPE_TECHNICAL_VALUE = "technical"

        /**
         * Type silent alias
         */
        private const val TYPE_SILENT_VALUE = "silent"

        /**
         * Type system alias
         */
        private const val TYPE_SYSTEM_VALUE = "system"

        /**
         * Type popup alias
         */
        private const val TYPE_POPUP_VALUE = "popup"

        /**
         * Type webview alias
         */
        private const val TYPE_WEBVIEW_VALUE = "webview"

        /**
         * Visibility public
         */
        private const val VISIBILITY_PUBLIC_VALUE = "public"

        /**
         * Visibility private
         */
        private const val VISIBILITY_PRIVATE_VALUE = "private"

        /**
         * Visibility secret
         */
        private const val VISIBILITY_SECRET_VALUE = "secret"

        /**
         * Data containing complete FCM bundle
         */
        private const val KEY_REMOTE_MESSAGE = "fcmRemoteMessage"

        /**
         * XMS notification version
         */
        const val KEY_SUN_VERSION = "sun_push_version"

        /**
         * Type of notification
         */
        const val KEY_TYPE = "type"

        /**
         * Type to use when notification is displayed in foreground
         */
        const val KEY_TYPE_FOREGROUND = "type_foreground"

        /**
         * Notification id
         */
        const val KEY_ID = "push_id"

        /**
         * Notification id from cms
         */
        private const val KEY_ID_OLD = "view"

        /**
         * Notification campaign id from CMS
         */
        const val KEY_CAMPAIGN_ID = "campaign_id"

        /**
         * FCM Title
         */
        const val KEY_NOTIFICATION_TITLE = "title"

        /**
         * Notification subtitle
         */
        const val KEY_NOTIFICATION_SUBTITLE = "subtitle"

        /**
         * FCM message
         */
        const val KEY_MSG = "body_text"

        /**
         * FCM message in HTML format
         */
        const val KEY_MSG_HTML = "body_html"

        /**
         * FCM message from CMS
         */
        private const val KEY_MSG_OLD = "alert"

        /**
         * Notification visibility level on lockscreen
         */
        private const val KEY_VISIBILITY_LEVEL = "visibility_level"

        /**
         * Url to access media embed in notification
         */
        private const val KEY_BIG_PICTURE_URI = "image_url"

        /**
         * Url to access icon embed in notification
         */
        const val KEY_LARGE_ICON_URI = "icon_url"

        /**
         * Value to assign with setNumber to notification
         */
        const val KEY_BADGE = "badge"

        /**
         * Sound to play when alert occurs
         */
        const val KEY_SOUND = "sound"

        /**
         * Time when alert occurs
         */
        const val KEY_WHEN = "when"

        /**
         * When alert will disappear if not notified and is notifiable
         */
        const val KEY_END_TIME = "endtime"

        /**
         * Chronometer to display in notification
         */
        const val KEY_CHRONOMETER = "chronometer"

        /**
         * Default url to open when user press notification body
         */
        const val KEY_URL = "default_action_url"

        /**
         * Default url to open when user press notification body from CMS
         */
        private const val KEY_URL_OLD = "url"

        /**
         * Url to navigate in webview application
         */
        const val KEY_WEBVIEW_URI = "webview_url"

        /**
         * Prefix key base to identify button action1 params
         */
        private const val KEY_BASE_BUTTON1_DEF = "btn1."

        /**
         * Prefix key base to identify button action2 params
         */
        private const val KEY_BASE_BUTTON2_DEF = "btn2."

        /**
         * Prefix key base to identify button action3 params
         */
        private const val KEY_BASE_BUTTON3_DEF = "btn3."

        /**
         * Suffix for button label key param
         */
        private const val KEY_SUFFIX_BUTTON_LABEL = "label"

        /**
         * Suffix for button icon key param
         */
        private const val KEY_SUFFIX_BUTTON_ICON = "icon"

        /**
         * Suffix for button action key param
         */
        private const val KEY_SUFFIX_BUTTON_ACTION = "action_url"

        /**
         * Open Player action from url
         */
        const val URI_ACTION_OPEN_PLAYER = "/_openplayer/"

        /**
         * Open Browser action from url
         */
        const val URI_ACTION_OPEN_BROWSER = "/_openbrowser/"

        /**
         * Open local app action from url
         */
        const val URI_ACTION_OPEN_APPLICATION = "/_openapp/"

        /**
         * Open activity action from url
         */
        const val URI_ACTION_LAUNCH_INTENT = "/_launchintent/"

        /**
         * Delete alert action from url
         */
        const val URI_ACTION_DELETE = "/_delete"

        /**
         * Convert a type constant to its alias:
         * technical == 0
         * system == 1
         * popup == 2
         * webview == 3
         * @return null if the type is unknown
         */
        @JvmStatic
        fun buildTypeString(type: Int): String? {
            // Inverse of buildType, except that "silent" has no constant of its own, so a "silent"
            // alert written back becomes "technical".
            return when (type) {
                TYPE_TECHNICAL -> TYPE_TECHNICAL_VALUE
                TYPE_SYSTEM -> TYPE_SYSTEM_VALUE
                TYPE_POPUP -> TYPE_POPUP_VALUE
                TYPE_WEBVIEW -> TYPE_WEBVIEW_VALUE
                else -> null
            }
        }

        /**
         * Utility method to extract from given [uri] the related uri action associated to [uriAction] prefix
         * (as constant like [AlertData.URI_ACTION_OPEN_PLAYER])
         *
         * @return null if no associated action uri is found, an empty string if the path of [uri]
         * matches exactly [uriAction], or the rest of the path after [uriAction] (decoded if [decode])
         */
        @AnyThread
        fun extractUriAction(uri: String?, uriAction: String, decode: Boolean = true): String? {
            return uri?.run {
                val url = Uri.parse(uri)
                // Matching is done on the encoded path, so a prefix containing characters that
                // need escaping must be given in its encoded form.
                url.encodedPath?.let { uriPath: String? ->
                    when {
                        uriAction == uriPath -> { // it's equals and contains nothing
                            ""
                        }
                        uriPath?.startsWith(uriAction) == true -> { // match subpath
                            uriPath.substring(uriAction.length).let { subPath ->
                                if (decode) Uri.decode(subPath) else subPath
                            }
                        }
                        else -> null
                    }
                }
            }
        }

        /**
         * value is the Int stored in the bundle by setChronometerType and matched by
         * buildChronometerType.
         */
        enum class ChronometerType(val value: Int) {
            /**
             * Chronometer displayed and times decreases
             */
            COUNTDOWN(-1),

            /**
             * Chronometer displayed and times increases
             */
            COUNT_UP(1),

            /**
             * No chronometer displayed
             */
            NONE(0);
        }
    }


    // Content of the alert
    /**
     * One of the alert types: [TYPE_TECHNICAL], [TYPE_SYSTEM], [TYPE_POPUP] or [TYPE_WEBVIEW].
     */
    @IntDef(TYPE_TECHNICAL, TYPE_SYSTEM, TYPE_POPUP, TYPE_WEBVIEW)
    @Retention(AnnotationRetention.SOURCE)
    annotation class AlertType

    private val bundle: Bundle

    /**
     * When a remote message is held, nearly every getter reads its data map before the bundle,
     * while setters write only the bundle. A key present in the remote data therefore hides any
     * value set here.
     */
    var remoteMessage: RemoteMessage? = null
        private set

    /**
     * Constructor based on bundle
     */
    constructor(bundle: Bundle?) {
        this.bundle = bundle ?: Bundle()
        // A Bundle needs a class loader that can see RemoteMessage before getParcelable can
        // unmarshal it. Without it the parcelable entry cannot be loaded.
        this.bundle.classLoader = RemoteMessage::class.java.classLoader
        // The remote message is restored only when its key is present; otherwise remoteMessage
        // stays null and all getters read the bundle.
        if (this.bundle.containsKey(KEY_REMOTE_MESSAGE)) {
            this.remoteMessage = this.bundle.getParcelable(KEY_REMOTE_MESSAGE)
        }
    }

    /**
     * Copy constructor
     */
    constructor(clone: AlertData) {
        this.bundle = Bundle()
        this.bundle.classLoader = RemoteMessage::class.java.classLoader
        // The remote message reference is shared with the clone, not copied; putAll copies the
        // bundle entries one level deep.
        this.remoteMessage = clone.remoteMessage
        this.bundle.putAll(clone.bundle)
    }

    /**
     * Constructor based on [RemoteMessage]
     */
    constructor(message: RemoteMessage?) {
        this.remoteMessage = message
        this.bundle = Bundle()
        this.bundle.classLoader = RemoteMessage::class.java.classLoader
        // Storing the message under KEY_REMOTE_MESSAGE lets toBundle followed by the Bundle
        // constructor rebuild it.
        this.bundle.putParcelable(KEY_REMOTE_MESSAGE, this.remoteMessage)
    }

    /**
     * Constructor based on alert fields
     *
     * @param alertId  id of alert
     * @param message  message of alert
     * @param url      url to navigate when alert is clicked
     * @param sound    sound to play
     * @param endTime  alert end date
     */
    constructor(alertId: String, message: String?, url: String?, sound: String?, endTime: Long) {
        this.bundle = Bundle()
        this.bundle.putInt(KEY_SUN_VERSION, 1)
        this.bundle.putString(KEY_ID, alertId)
        this.bundle.putString(KEY_MSG, message)
        this.bundle.putString(KEY_URL, url)
        this.bundle.putString(KEY_SOUND, sound)
        // End time is stored as a string because getEndTime reads it with getString, the same form
        // remote data carries. A value stored with putLong would read back as null there and give
        // 0.
        this.bundle.putString(KEY_END_TIME, endTime.toString())
    }

    /**
     * Store the label, icon and action of the button identified by [prefix]
     */
    private fun setButton(prefix:String, label:String?, icon:String?, action:String?) {
        // A null argument stores a null entry instead of removing the key; getters read it the
        // same as absent.
        this.bundle.putString(prefix + KEY_SUFFIX_BUTTON_LABEL, label)
        this.bundle.putString(prefix + KEY_SUFFIX_BUTTON_ICON, icon)
        this.bundle.putString(prefix + KEY_SUFFIX_BUTTON_ACTION, action)
    }

    /**
     * Call to change alert first button Action
     */
    fun setButton1(_label: String?, _icon: String?, _action: String?) {
        setButton(KEY_BASE_BUTTON1_DEF, _label, _icon, _action)
    }

    /**
     * Call to change alert second button Action
     */
    fun setButton2(_label: String?, _icon: String?, _action: String?) {
        setButton(KEY_BASE_BUTTON2_DEF, _label, _icon, _action)
    }

    /**
     * Call to change alert third button Action
     */
    fun setButton3(_label: String?, _icon: String?, _action: String?) {
        setButton(KEY_BASE_BUTTON3_DEF, _label, _icon, _action)
    }

    /**
     * Copy the alert content into [bundle], or into a new bundle if null
     *
     * @return the bundle holding the alert content
     */
    fun toBundle(bundle: Bundle?): Bundle {
        val to2: Bundle = bundle ?: Bundle()

        // putAll overwrites keys already in the given bundle, including any stored remote message.
        to2.putAll(this.bundle)
        return to2
    }

    /**
     * Utility which helps to build badge value from a string, defaultBadgeValue if it is not a number
     */
    open fun buildBadge(badgeValue: String?, defaultBadgeValue: Int): Int {
        var badge: String? = badgeValue
        var iValue: Int = defaultBadgeValue
        // Example: "12" gives 12 and "-3" gives -3, while "", "abc" or a number beyond Int range
        // give defaultBadgeValue.
        if (badge != null && badge.isEmpty()) {
            badge = null
        }
        if (badge != null) {
            try {
                iValue = badge.toInt()
            } catch (e: NumberFormatException) {

            }
        }
        return iValue
    }

    /**
     * Utility which helps to build chronometer from a [ChronometerType] value
     * @return the valid [ChronometerType] if value is invalid defined defaultType
     */
    open fun buildChronometerType(chronometerTypeValue: Int?, defaultType: ChronometerType = ChronometerType.NONE): ChronometerType {
        // Null or any integer other than -1, 0 or 1 gives defaultType.
        return when (chronometerTypeValue) {
            ChronometerType.COUNT_UP.value -> ChronometerType.COUNT_UP
            ChronometerType.COUNTDOWN.value -> ChronometerType.COUNTDOWN
            ChronometerType.NONE.value -> ChronometerType.NONE
            else -> defaultType
        }
    }

    /**
     * build the type from a [AlertData] type value
     * @return defaultType if type is null, TYPE_TECHNICAL if the type is unknown
     */
    open fun buildType(type: String?, defaultType: Int): Int {
        if (type == null) {
            return defaultType
        }
        return when (type.lowercase(Locale.US)) {
            TYPE_TECHNICAL_VALUE, TYPE_SILENT_VALUE -> TYPE_TECHNICAL
            TYPE_SYSTEM_VALUE -> TYPE_SYSTEM
            TYPE_POPUP_VALUE -> TYPE_POPUP
            TYPE_WEBVIEW_VALUE -> TYPE_WEBVIEW
            else -> TYPE_TECHNICAL
        }
    }

    /**
     * build if it needs with dialog only display title
     * @return true if url is defined
     */
    fun buildDialogTitle(): Boolean {
        // Only the old "url" key is checked, and only in remote data, so this is false whenever
        // there is no remote message.
        return this.remoteMessage?.data?.containsKey(AlertData.KEY_URL_OLD) == true
    }

    /**
     * Build a local uri from url
     * @return the action as path of the alert uri, or the action itself if there is no uri
     */
    fun buildLocalActionUri(action:String): String {
        var localUri = this.uri?.let { uri ->
            val url = Uri.parse(uri)
            Uri.Builder().scheme(url.scheme).authority(url.authority).path(action)
                .build().toString()
        }
        return localUri ?: action
    }

    /**
     * Utility which helps to build notification visibility from [AlertData] visibility value
     * @param visibility value to convert to [NotificationCompat] constant
     * @return VISIBILITY_SECRET if AlertData value is "secret"
     *         VISIBILITY_PRIVATE if AlertData value is "private"
     *         VISIBILITY_PUBLIC if AlertData value is "public"
     *         defaultVisibility if value is invalid
     */
    open fun buildNotificationVisibility(visibility: String?, defaultVisibility: Int): Int {
        return when (visibility?.lowercase(Locale.US)) {
            VISIBILITY_SECRET_VALUE -> NotificationCompat.VISIBILITY_SECRET
            VISIBILITY_PRIVATE_VALUE -> NotificationCompat.VISIBILITY_PRIVATE
            VISIBILITY_PUBLIC_VALUE -> NotificationCompat.VISIBILITY_PUBLIC
            else -> defaultVisibility
        }
    }

    var type: Int
        /**
         * Display the type of this alert:
         * technical == 0: display state
         * system == 1: display notification
         * popup == 2: display popup
         * webview == 3: display webview
         */
        get() {
            return buildType(remoteMessage?.data?.get(KEY_TYPE) ?: bundle.getString(KEY_TYPE),
                TYPE_SYSTEM)
        }
        set(value) {
            // An unknown constant writes nothing, leaving the previous type in place.
            buildTypeString(value)?.let {
                this.bundle.putString(KEY_TYPE, it)
            }
        }

    var foregroundType: Int
        /**
         * Display the type to display when in foreground of this alert:
         * technical == 0: display state
         * system == 1: display notification
         * popup == 2: display popup
         * webview == 3: display webview
         */
        get() {
            // With no foreground type, the alert's own type is used, which itself defaults to
            // TYPE_SYSTEM.
            return buildType(
                remoteMessage?.data?.get(KEY_TYPE_FOREGROUND)
                    ?: bundle.getString(KEY_TYPE_FOREGROUND),
                type)
        }
        set(value) {
            buildTypeString(value)?.let {
                this.bundle.putString(KEY_TYPE_FOREGROUND, it)
            }
        }


    fun setId(id:String?) {
        bundle.putString(KEY_ID, id)
    }

    /**
     * Will get the value of visibility: -1:secret, 0:private, 1:public (default)
     */
    var notificationVisibility:Int get() {
        // Absent or unrecognized text reads as public.
        return buildNotificationVisibility(this.remoteMessage?.data?.get(KEY_VISIBILITY_LEVEL)
            ?: bundle.getString(KEY_VISIBILITY_LEVEL), NotificationCompat.VISIBILITY_PUBLIC)
    }

    /**
     * Will set the value of visibility: -1:secret, 0:private, 1:public, any other value removes it
     */
        set(visibility) {
        // Any other value removes the key, so getNotificationVisibility then returns
        // VISIBILITY_PUBLIC.
        when (visibility) {
            NotificationCompat.VISIBILITY_PRIVATE -> this.bundle.putString(KEY_VISIBILITY_LEVEL, VISIBILITY_PRIVATE_VALUE)
            NotificationCompat.VISIBILITY_PUBLIC -> this.bundle.putString(KEY_VISIBILITY_LEVEL, VISIBILITY_PUBLIC_VALUE)
            NotificationCompat.VISIBILITY_SECRET -> this.bundle.putString(KEY_VISIBILITY_LEVEL, VISIBILITY_SECRET_VALUE)
            else -> this.bundle.remove(KEY_VISIBILITY_LEVEL)
        }
    }

    var bigPictureUri: String?
        get() = this.remoteMessage?.data?.get(KEY_BIG_PICTURE_URI) ?: bundle.getString(KEY_BIG_PICTURE_URI)
        set(_url) {
            // Null removes the key, so the getter falls back to remote data or null.
            if (_url != null) {
                this.bundle.putString(KEY_BIG_PICTURE_URI, _url)
            } else {
                this.bundle.remove(KEY_BIG_PICTURE_URI)
            }
        }


    /**
     * Will get the path to image asset embedded in alert and that we have to be displayed
     */
    var largeIconUri: String? get() {
        return this.remoteMessage?.data?.get(KEY_LARGE_ICON_URI) ?: bundle.getString(KEY_LARGE_ICON_URI)
    }

    /**
     * Will set the path to image asset embedded in alert and that we have to be displayed
     */
        set(largeIconUri) {
        if (largeIconUri != null) {
            this.bundle.putString(KEY_LARGE_ICON_URI, largeIconUri)
        } else {
            this.bundle.remove(KEY_LARGE_ICON_URI)
        }
    }

    /**
     * Will get the path to video asset embedded in alert and that we have to be displayed, if exists
     */
    fun getVideoUrl(): String? {
        val uri: String? = this.uri
        return extractUriAction(uri, URI_ACTION_OPEN_PLAYER)
    }

    /**
     * Will get the url to navigate in webview, if exists
     */
    fun getWebviewUri(): String? {
        return this.remoteMessage?.data?.get(KEY_WEBVIEW_URI) ?: bundle.getString(KEY_WEBVIEW_URI)
    }

    /**
     * Will set the url to navigate in webview, or remove it if null
     */
    fun setWebviewUri(webviewUri: String?) {
        if (webviewUri != null) {
            this.bundle.putString(KEY_WEBVIEW_URI, webviewUri)
        } else {
            this.bundle.remove(KEY_WEBVIEW_URI)
        }
    }

    var badge: Int get() {
        // -1 stands for no badge, and setBadge removes the key for any negative value so it reads
        // back as -1. Negative text in remote data is still returned as it is.
        return buildBadge(this.remoteMessage?.data?.get(KEY_BADGE) ?: bundle.getString(KEY_BADGE), -1)
    }

        set(badge) {
        if (badge >= 0) {
            this.bundle.putString(KEY_BADGE, badge.toString())
        } else {
            this.bundle.remove(KEY_BADGE)
        }
    }

    var chronometerType: ChronometerType get() {
        // getInt returns 0 for a missing key, so an absent chronometer reads as NONE and the
        // default type never applies here. Only the bundle is read, never remote data.
        return buildChronometerType(this.bundle.getInt(KEY_CHRONOMETER))
    }

    /**
     * Set the chronometer to display in notification, or remove it if null
     */
        set(chronometerType) {
        if (chronometerType != null) {
            this.bundle.putInt(KEY_CHRONOMETER, chronometerType.value)
        } else {
            this.bundle.remove(KEY_CHRONOMETER)
        }
    }

    val button1Icon: String? get() {
        return this.remoteMessage?.data?.get(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ICON)
            ?: bundle.getString(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ICON)
    }

    val button1Label: String? get() {
        return this.remoteMessage?.data?.get(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_LABEL)
            ?: bundle.getString(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_LABEL)
    }

    val button1Action: String? get() {
        return this.remoteMessage?.data?.get(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ACTION)
            ?: bundle.getString(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ACTION)
    }

    val button2Icon: String? get() {
        return this.remoteMessage?.data?.get(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ICON)
            ?: bundle.getString(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ICON)
    }

    val button2Label: String? get() {
        return this.remoteMessage?.data?.get(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_LABEL)
            ?: bundle.getString(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_LABEL)
    }

    val button2Action: String? get() {
        return this.remoteMessage?.data?.get(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ACTION)
            ?: bundle.getString(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ACTION)
    }

    val button3Icon: String? get() {
        return this.remoteMessage?.data?.get(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ICON)
            ?: bundle.getString(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ICON)
    }

    val button3Label: String? get() {
        return this.remoteMessage?.data?.get(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_LABEL)
            ?: bundle.getString(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_LABEL)
    }

    val button3Action: String? get() {
        return this.remoteMessage?.data?.get(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ACTION)
            ?: bundle.getString(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ACTION)
    }

    /**
     * Get the id of the alert
     */
    val id:  String? get() {
        // The current "push_id" key wins over the old "view" key. If remote data has neither, the
        // bundle id is used.
        return this.remoteMessage?.data?.let { data ->
            if (data.containsKey(KEY_ID)) data[KEY_ID] else data[KEY_ID_OLD]
        } ?: bundle.getString(KEY_ID)
    }

    /**
     * Return the campaign id or "no_campaign" if not defined. This field will be associated
     * with stats to identify a campaign in a more user friendly manner
     */
    val campaignStat:  String get() {
        return getCampaignId() ?: "no_campaign"
    }

    /**
     * Get the campaign id the alert
     */
    fun getCampaignId():  String? {
        return this.remoteMessage?.data?.get(KEY_CAMPAIGN_ID)
            ?: bundle.getString(KEY_CAMPAIGN_ID)
    }

    /**
     * Set the campaign id the alert
     */
    fun setCampaignId(campaignId: String?) {
        this.bundle.putString(KEY_CAMPAIGN_ID, campaignId)
    }

    /**
     * Will get the value of the message of the notification to display
     * (only from the remote message data when it exists)
     */
    var message:  String? get() {
        // Once remote data exists, the bundle is never consulted, unlike the other getters. A
        // message set with setMessage is ignored, and null is returned if neither "body_text" nor
        // "alert" is present.
        this.remoteMessage?.data?.let { data ->
            return data[if (data.containsKey(KEY_MSG)) KEY_MSG else KEY_MSG_OLD]
        }
        return bundle.getString(KEY_MSG)
    }

    /**
     * Will set the value of the message of the notification to display
     */
        set(message) {
        this.bundle.putString(KEY_MSG, message)
    }

    /**
     * Will get the value of the message of the notification to display in HTML format
     */
    fun getMessageHtml():  String? {
        return this.remoteMessage?.data?.get(KEY_MSG_HTML) ?: bundle.getString(KEY_MSG_HTML)
    }

    /**
     * Will set the value of the message of the notification to display in HTML format
     */
    fun setMessageHtml(message: String?) {
        this.bundle.putString(KEY_MSG_HTML, message)
    }

    /**
     * Get the title of the notification to display
     */
    var notificationTitle:  String? get() {
        return this.remoteMessage?.data?.get(KEY_NOTIFICATION_TITLE) ?: bundle.getString(KEY_NOTIFICATION_TITLE)
    }

    /**
     * Set the title of the notification to display
     */
        set(notificationTitle) {
        if (notificationTitle != null) {
            this.bundle.putString(KEY_NOTIFICATION_TITLE, notificationTitle)
        } else {
            this.bundle.remove(KEY_NOTIFICATION_TITLE)
        }
    }

    /**
     * Get the subtitle of the notification to display
     */
    var notificationSubtitle:  String? get() {
        return this.remoteMessage?.data?.get(KEY_NOTIFICATION_SUBTITLE) ?: bundle.getString(KEY_NOTIFICATION_SUBTITLE)
    }

    /**
     * Set the subtitle of the notification to display
     */
        set(notificationSubtitle) {
        if (notificationSubtitle != null) {
            this.bundle.putString(KEY_NOTIFICATION_SUBTITLE, notificationSubtitle)
        } else {
            this.bundle.remove(KEY_NOTIFICATION_SUBTITLE)
        }
    }

    /**
     * Will get the kind of sound to make to alert the use of the alert
     */
    var sound:  String? get() {
        return this.remoteMessage?.data?.get(KEY_SOUND) ?: bundle.getString(KEY_SOUND)
    }

    /**
     * Will set the kind of sound to make to alert the use of the alert
     */
        set(soundUri) {
        this.bundle.putString(KEY_SOUND, soundUri)
    }

    /**
     * Will get the url that will be open on click
     */
    var uri: String? get() {
        // Same precedence as getId: "default_action_url" first, then the old "url" key, then the
        // bundle.
        return this.remoteMessage?.data?.let { data ->
            if (data.containsKey(KEY_URL)) data[KEY_URL] else data[KEY_URL_OLD]
        } ?: bundle.getString(KEY_URL)
    }

    /**
     * Will set the url that will be open on click
     */
        set(uri) {
        this.bundle.putString(KEY_URL, uri)
    }

    /**
     * Will get the end time set for the alert
     */
    fun getEndTime(): Long {
        // A missing, non-numeric or out-of-range end time gives 0.
        return try {
            (this.remoteMessage?.data?.get(KEY_END_TIME) ?: bundle.getString(KEY_END_TIME))?.toLong() ?: 0L
        } catch (e: NumberFormatException) {
            0L
        }
    }

    /**
     * Will set the end time set for the alert
     */
    fun setEndTime(endTime: Long) {
        this.bundle.putString(KEY_END_TIME, endTime.toString())
    }

    var alertWhen: Long?
        /**
         * Will get the time set for the alert
         */
        get() {
            // Bundle.getLong returns 0 when the key is absent, so this getter never yields null,
            // even after setting null.
            return this.bundle.getLong(KEY_WHEN)
        }
        /**
         * Will set the time set for the alert
         */
        set(value) {
            if (value != null) {
                this.bundle.putLong(KEY_WHEN, value)
            } else {
                this.bundle.remove(KEY_WHEN)
            }
        }

    val collapseKey: String?
        get() {
            return this.remoteMessage?.collapseKey
        }

    val messageId: String?
        get() {
            return this.remoteMessage?.messageId
        }

    val from: String?
        get() {
            return this.remoteMessage?.from
        }

    val pushVersion: Int
        get() {
            // Remote data carries the version as text; a non-numeric value falls back to the
            // bundle.
            this.remoteMessage?.data?.get(KEY_SUN_VERSION)?.let { version ->
                try {
                    return version.toInt()
                } catch (e: Exception) {
                    // falls back to the bundle value
                }
            }
            // The field constructor stores 1 as an Int. A version stored in the bundle as a string
            // reads as 0 here.
            return this.bundle.getInt(KEY_SUN_VERSION, 0)
        }

    override fun hashCode(): Int {
        // When the id comes from the bundle, setId changes it and therefore the hash. An alert
        // should not be re-identified while held in a hash-based collection.
        return id?.hashCode() ?: 0
    }

    override fun toString():  String {
        return ""
    }

    override fun equals(other: Any?): Boolean {
        // Equality rests only on the id, so two distinct alerts with no id are never equal, though
        // an alert always equals itself.
        return this === other || (other is AlertData && id != null && id == other.id)
    }

}
