/*
 * Hosts the detail screens for content, live channels, records and downloads in one fragment
 * container, and also the help, settings, download, catalog, packs and device screens reached from
 * them. Intent extras built by the companion bundle builders are read into fields by restoreState.
 * handleIntentBundle then chooses a record screen or loadContent, which may first look up a
 * channel asynchronously through LiveViewModel. Every screen change goes through showFragment, and
 * a back stack listener retitles the toolbar from the fragment tag. Errors from the ErrorManager
 * LiveData are observed between onResume and onPause and are turned into dialogs, notifications or
 * player messages by handleErrorMessage. Picture-in-picture exits use the stopped and
 * finishPending flags to decide how the task is finished.
 */
package com.welvelia.android.gen8.core.app.fip

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.MenuItemCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.activity.enableEdgeToEdge
import app.account.extensions.getParcelableCompat
import app.account.extensions.getSerializableCompat
import app.tvi.CatalogFragment
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.material.appbar.AppBarLayout
import com.welvelia.android.gen8.core.AppBarBehavior
import com.welvelia.android.gen8.core.BaseRemoteActivity
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8BaseActivity
import com.welvelia.android.gen8.core.app.account.LoginViewModel
import com.welvelia.android.gen8.core.app.cast.ColoredMediaRouteButton
import com.welvelia.android.gen8.core.app.cast.Gen8MediaRouteActionProvider
import com.welvelia.android.gen8.core.app.notification.NotificationFragment
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import config.SingletonProvider
import app.gen8.convert.toSourceType
import app.details.ContentFipFragment
import app.devices.ConnectedDevicesFragment
import devices.MaxDevicesViewModel
import app.dialog.ConfirmDialog
import app.download.DownloadItem
import app.download.ui.DownloadCallback
import app.download.ui.DownloadObserver
import app.download.ui.DownloadSettingsFragment
import app.download.ui.DownloadsFragment
import app.analytics.ErrorManager
import app.webview.EventViewModel
import app.extension.getImageUrl
import app.extension.makeGone
import app.extension.makeVisible
import app.extension.setMargins
import help2.HelpCastFragment
import help2.HelpDetailsFragment
import app.activityhelper.ActivityHelper
import app.activityhelper.AnalyticsTracker
import app.activityhelper.NetworkErrorHelper
import app.activityhelper.ThemeAttributes
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import content.ContentListener
import content.NavigationListener
import content.RecordActionListener
import content.RecordListener
import content.SearchListener
import content.ToggleListener
import app.guide.player.LiveViewModel
import app.background.MessageError
import app.model2.GroupType
import app.model2.ProgramType
import app.ui3.AvailabilityCheck
import notification.NotificationBuilder
import org.slf4j.LoggerFactory
import packs.PacksFragment
import zalrarix.AuthorizedLineFailure
import zalrarix.GenericFailure
import zalrarix.GenericPlaybackError
import zalrarix.PlaybackFailure
import zalrarix.RestrictedModeFailure
import app.detail.PlayerHostFragment
import if_.RecordFipFragment
import recording.RecordStatus
import recordui.RecordFragment
import records.RecordSettingsFragment
import resources.R
import app.result.DataResult
import ui.ColorUtil.isSmallScreen
import app.live.session.LiveSessionAbortReason
import ui.fragments.FavoriteChannelsFragment
import ui.fragments.ReminderSettingsFragment

/**
 * Implements the listener interfaces that its child fragments call back into. Most callbacks build
 * or reuse a fragment and hand it to showFragment, so the fragment container holds one screen at a
 * time.
 */
class FipActivity : BaseRemoteActivity(),
    ToggleListener,
    ContentListener,
    RecordListener,
    DownloadObserver,
    RecordActionListener,
    DownloadCallback,
    SearchListener,
    NavigationListener {

    // Data
    private var content: Content? = null
    /**
     * Current live program, set from the intent or by onProgramSelected and onContentSelected, and
     * passed into the detail fragment arguments.
     */
    private var program: Program? = null
    /**
     * Resolved channel. While it is null and an EPG or service id is known, loadContent fetches it
     * before showing anything.
     */
    private var channel: Channel? = null
    /**
     * When non-null, loadContent skips every channel lookup and builds a channel bundle around
     * this stream under the VOD tag.
     */
    private var mediaStream: MediaStream? = null
    private var channelThematic: ChannelThematic? = null

    private var universe: GroupType? = null
    private var contentId: String? = null
    private var programName: String? = null
    private var programThumbnail: String? = null
    /**
     * Filter for the asynchronous channel lookup in loadContent. It is tried before
     * channelServiceId, and a content's channelId overwrites it in handleIntentBundle.
     */
    private var channelEpgId: String? = null
    private var channelServiceId: String? = null


    /**
     * If either this or recordingId is set after restoreState, handleIntentBundle shows the record
     * detail and ignores all content fields.
     */
    private var record: Record? = null
    private var recordingId: String? = null
    /**
     * Option name from a subscription bundle. While set, each handleIntentBundle posts a success
     * notification titled with it.
     */
    private var tviSubscribedOption: String? = null

    /**
     * Fragment that receives playback messages from handleError and decides on picture-in-picture
     * in onUserLeaveHint. It is assigned when a ContentFipFragment or RecordFipFragment is shown,
     * and it stays null until then.
     */
    private var currentFragment: PlayerHostFragment? = null

    /**
     * Set when picture-in-picture ends while the activity is still started, so the next finish()
     * removes the whole task.
     */
    private var finishPending: Boolean = false
    /**
     * True between onStop and onStart. Read only when picture-in-picture ends.
     */
    private var stopped: Boolean = false
    /**
     * Changed only through setVisible. While true, titles are hidden and onCreateOptionsMenu draws
     * a transparent toolbar with white tint.
     */
    private var fullscreenMode: Boolean = false
    /**
     * Set by setLoading. onCreateOptionsMenu then hides the close item, the navigation icon and
     * the toolbar background.
     */
    private var hideActionBar: Boolean = false
    /**
     * Assigned in onCreateOptionsMenu, so applyToolbarTint does nothing to the cast button before
     * the menu exists.
     */
    private var mediaRouteProvider: Gen8MediaRouteActionProvider? = null
    /**
     * Drives the visibility of the close menu item (action_close). It changes only through
     * updateMenuVisibility, which rebuilds the menu on a change.
     */
    private var showCastItem: Boolean = false
    /**
     * Read by the insets listener when insets are dispatched. Changing it through setAppBarHidden
     * does not re-run that listener.
     */
    private var appBarHidden: Boolean = false
    private var appBar: AppBarLayout? = null
    /**
     * Elevation saved before fullscreen sets it to 0, and restored when fullscreen ends. It stays
     * null until fullscreen is first entered with a nonzero elevation.
     */
    private var appBarElevation: Float? = null
    override var toolbar: Toolbar? = null
    private var container: FrameLayout? = null
    /**
     * Titles kept while fullscreen blanks the action bar, so setVisible(false) can put them back.
     */
    private var currentTitle: String? = null
    private var currentStoreTitle: String? = null

    /**
     * Assigned in onCreate. onResume, onPause and handleErrorMessage all use it, so none of them
     * may run before onCreate.
     */
    private lateinit var errorProvider: ErrorManager

    /**
     * deviceLimitMessage sets isMaxDeviceReached on it before opening the connected devices
     * screen.
     */
    private val fipViewModel: MaxDevicesViewModel by viewModels(factoryProducer = MaxDevicesViewModelFactory)
    private val accountViewModel: LoginViewModel by viewModels(factoryProducer = LoginViewModelFactory)
    /**
     * Source of the channel lookups in loadContent, onContentSelected and onSearchSubmitted, and
     * of the program list in onContentSelected.
     */
    private val channelViewModel: LiveViewModel by viewModels(factoryProducer = LiveViewModelFactory)
    private val sharedViewModel: EventViewModel by viewModels()

    /**
     * A single instance is kept so onPause can remove exactly the observer that onResume added.
     */
    private val errorObserver = Observer<DataResult<Any>> { error ->
        handleError(error)
    }

    /**
     * Registered only while in picture-in-picture. A local broadcast with CLOSE_PIP_INTENT_ACTION
     * then finishes the activity through the overridden finish().
     */
    private val closePipReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == CLOSE_PIP_INTENT_ACTION) {
                this@FipActivity.finish()
            }
        }
    }

    /**
     * Implementation
     * -----------------------------------------------------------------------------------------
     */

    private fun restoreState(savedInstanceState: Bundle?) {
        // With a null bundle every field keeps its value. Otherwise each field is reassigned from
        // its key, and for the getString keys an absent key gives null, so a new intent clears
        // values left by an earlier one.
        savedInstanceState?.let {
            content = it.getParcelableCompat(BKP_CONTENT, Content::class.java)
            program = it.getParcelableCompat(BKS_PROGRAM, Program::class.java)
            programName = it.getString(BKS_PROGRAM_NAME)
            channelThematic = it.getParcelableCompat(BKP_CHANNEL_THEMATIC, ChannelThematic::class.java)
            programThumbnail = it.getString(BKS_PROGRAM_THUMBNAIL)
            channel = it.getParcelableCompat(BKP_CHANNEL, Channel::class.java)
            contentId = it.getString(BKS_CONTENT_ID)
            universe = it.getSerializableCompat(BKS_UNIVERSE, GroupType::class.java)

            mediaStream = it.getSerializableCompat(BKS_MEDIA_STREAM, MediaStream::class.java)
            channelEpgId = it.getString(BKS_CHANNEL_EPG_ID)
            channelServiceId = it.getString(BKS_CHANNEL_SERVICE_ID)
            record = it.getParcelableCompat(BKP_RECORD, Record::class.java)
            recordingId = it.getString(BKS_RECORDING_ID)
            tviSubscribedOption = it.getString(BKS_TVI_SUBSCRIBED_OPTION)
        }
    }

    /**
     * Must run after setContentView, because it looks up views. The listener moves both the app
     * bar and the guideline that places the content below the status bar and toolbar.
     */
    private fun setupInsets() {
        val appBarLayout: AppBarLayout? = findViewById(R.id.app_bar_layout)
        if (appBarLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout) { _: View, insets: WindowInsetsCompat ->
                val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                // A hidden app bar gets no top margin, so it sits flush with the top edge.
                appBarLayout.setMargins(topMargin = if (appBarHidden) 0 else statusInsets.top)

                // Update guide line position
                val constraintLayout = findViewById<ConstraintLayout>(R.id.constraintLayout)
                // For example, a 24 px status inset and a 56 px toolbar height give 80. With an 8
                // px fip_guideline_offset the guideline starts at 88, and at 8 while the app bar
                // is hidden.
                val height =
                    if (appBarHidden) 0 else statusInsets.top + ThemeAttributes.getThemeDimensionPixelOffset(
                        this,
                        R.attr.toolbarHeight
                    )
                // Cloning copies the layout's current constraints, so applying the set changes
                // only the guideline begin.
                val set = ConstraintSet()
                set.clone(constraintLayout)
                set.setGuidelineBegin(
                    R.id.guideline,
                    height + resources.getDimensionPixelSize(R.dimen.fip_guideline_offset)
                )
                set.applyTo(constraintLayout)
                // The insets are returned unchanged, so this listener does not consume them.
                insets
            }
        }
    }

    /**
     * Entry point for the extras of both onCreate and onNewIntent. Every call rebuilds the screen
     * from the restored fields.
     */
    private fun handleIntentBundle(bundle: Bundle?) {
        restoreState(bundle)

        // Record fields take priority: with a record or recording id, content, channel and media
        // stream are not used at all.
        if (record != null || recordingId != null) {
            supportActionBar?.setTitle(getString(R.string.title_my_recordings))
            showRecord()
        } else {
            // Copies the content's id and universe into the fields loadContent uses. A null
            // channelId leaves any EPG id already restored from the bundle in place.
            content?.run {
                contentId = this.id
                this@FipActivity.universe = this.universe
                this.channelId?.let {
                    channelEpgId = it
                }
            }
            loadContent()
        }

        tviSubscribedOption?.let {
            val notification = NotificationBuilder()
                .withTitle(it)
                .withDescription(getString(R.string.tvi_subscribe_option_success))
                .withLeftIcon(R.color.notification_success, R.drawable.ic_done_white)
            // The notification is posted 200 ms later on the fragment container. With no
            // container, nothing is shown.
            container?.postDelayed({
                notificationFragment.setNotification(notification)
            }, 200L)
        }
    }

    /**
     * Dialogs and notifications are raised inside handleErrorMessage. Only a non-empty returned
     * text reaches the current player fragment, and it is dropped when currentFragment is null.
     */
    private fun handleError(error: DataResult<Any>?) {
        if (error != null) {
            val message = handleErrorMessage(this, error)
            if (!message.isNullOrEmpty()) {
                currentFragment?.showPlaybackMessage(message)
            }
        }
    }

    /**
     * Brings to the front each app task whose base intent has the LAUNCHER category, then finishes
     * this activity and removes its own task. finish() calls this when finishPending is set.
     */
    @SuppressLint("NewApi")
    private fun exitAndRemoveTask(context: Context) {
        val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (task in activityManager.appTasks) {
            task.taskInfo.baseIntent.categories?.let {
                if (it.contains(Intent.CATEGORY_LAUNCHER)) {
                    task.moveToFront()
                }
            }
        }

        finishAndRemoveTask()
    }

    /**
     * My Account
     * -----------------------------------------------------------------------------------------
     */

    internal fun removeCurrentAccountPassword() {
        // The password is reset with a no-op error handler, then logout runs on the main
        // dispatcher and keeps neither credentials nor history. The scope is created for this call
        // and is not tied to the activity lifecycle.
        accountViewModel.resetActiveAccountPassword(NoOpProfileErrorHandler())
        CoroutineScope(Dispatchers.Main).launch {
            val application = application as Gen8Application
            val repository = application.sessionManager.userRepository

            repository.logout(keepCredentials = false, keepHistory = false)
        }
    }

    /**
     * More
     * -----------------------------------------------------------------------------------------
     */

    fun onBack() {
        // Shows the reminder settings, reusing an instance already registered under the tag, and
        // pushes it onto the back stack like every showFragment call with default arguments.
        val fragment = supportFragmentManager.findFragmentByTag(TAG_REMINDER_SETTINGS) as ReminderSettingsFragment?
            ?: ReminderSettingsFragment()

        showFragment(fragment, TAG_REMINDER_SETTINGS)
    }

    /**
     * Dismissing the missing permissions prompt leads to the reminder settings through onBack.
     */
    override fun onMissingPermissionsDismissed() {
        onBack()
    }

    override fun onNavigateBack() {
        openMoreHelpCast()
    }

    /**
     * The reused or new help details fragment gets fresh arguments for each key before it is
     * shown.
     */
    override fun onKeyAction(key: String) {
        val fragment = supportFragmentManager.findFragmentByTag(TAG_MORE_HELP_DETAILS) as HelpDetailsFragment?
            ?: HelpDetailsFragment()

        fragment.arguments = HelpDetailsFragment.createArguments(key)

        showFragment(fragment, TAG_MORE_HELP_DETAILS)
    }

    fun showFavoriteChannels() {
        val fragment = supportFragmentManager.findFragmentByTag(TAG_FAVORITE_CHANNELS) as FavoriteChannelsFragment?
            ?: FavoriteChannelsFragment()

        showFragment(fragment, TAG_FAVORITE_CHANNELS)
    }

    private fun openMoreHelpCast() {
        val fragment = supportFragmentManager.findFragmentByTag(TAG_HELP_CAST) as HelpCastFragment?
            ?: HelpCastFragment()

        showFragment(fragment, TAG_HELP_CAST)
    }

    /**
     * Fragments
     * -----------------------------------------------------------------------------------------
     */

    private fun registerBackStackListener() {
        // The back stack count is read but not used. Each push or pop re-reads the fragment in the
        // container through updateToolbarForFragment, which also covers the pop done by the back
        // callback.
        supportFragmentManager.addOnBackStackChangedListener {
            supportFragmentManager.backStackEntryCount.also {
                updateToolbarForFragment()
            }
        }
    }

    /**
     * Replaces the container content under the given tag. commit() runs later, so findFragmentById
     * still returns the old fragment right after this call. Fragments shown with addToBackStack
     * false do not trigger the back stack listener, so those screens get their title from
     * updateTitleForTag only through showDetailFragment or from setTitleText.
     */
    fun showFragment(
        fragment: Fragment,
        tag: String,
        addToBackStack: Boolean = true
    ) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        if (addToBackStack) {
            transaction.addToBackStack(null)
        }

        transaction
            .replace(
                R.id.fragment_container,
                fragment,
                tag
            ).commit()

        // Update app bar scrolling behavior
        (appBar?.layoutParams as CoordinatorLayout.LayoutParams).setBehavior(
            if (fragment is ContentFipFragment) {
                // A content detail pins the app bar. Every other screen gets the scrolling
                // AppBarBehavior.
                null
            } else {
                AppBarBehavior(this, null)
            }
        )

        // The title (and the store under it) is blanked at once. updateTitleForTag or setTitleText sets the real one later.
        ActivityHelper.setActionBarTitle(this, "")
        updateStoreTitle(null)
    }

    /**
     * Does nothing while the container is empty. Unlike showFragment, it also pins the app bar for
     * RecordFragment.
     */
    private fun updateToolbarForFragment() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container) ?: return

        if (fragment is ContentFipFragment) {
            // Only content details are adopted here. RecordFipFragment is adopted by
            // updateCurrentFragment instead.
            currentFragment = fragment
        }

        fragment.tag?.let {
            updateTitleForTag(it)
        }

        // Update app bar scrolling behavior
        (appBar?.layoutParams as CoordinatorLayout.LayoutParams).setBehavior(
            if (fragment is ContentFipFragment || fragment is RecordFragment) {
                null
            } else {
                AppBarBehavior(this, null)
            })
    }

    /**
     * Skips the transaction when the shown fragment already has the same tag and arguments, and
     * only refreshes the toolbar. With an empty back stack the shown fragment is treated as
     * absent, so for example a content detail pushed by onContentSelected can be matched, but a
     * detail shown without back stack always gets replaced.
     */
    private fun showDetailFragment(fragment: ContentFipFragment?, tag: String) {
        if (fragment == null) return

        val fragmentCount = supportFragmentManager.backStackEntryCount
        val containedFragment = if (fragmentCount > 0) {
            supportFragmentManager.findFragmentById(R.id.fragment_container)
        } else {
            null
        }

        if (containedFragment != null && containedFragment.tag == tag &&
            ContentFipFragment.sameArguments(containedFragment.arguments, fragment.arguments)
        ) {
            updateToolbarForFragment()
        } else {
            currentFragment = fragment
            // Detail fragments replace the container without a back stack entry, so back does not
            // return to a previous detail from here.
            showFragment(fragment, tag, addToBackStack = false)
        }
    }

    /**
     * A record takes priority over a recording id. With neither set, the fragment gets no
     * arguments.
     */
    private fun showRecord() {
        val recordFragment = RecordFipFragment()
        record?.let {
            recordFragment.arguments = RecordFipFragment.ARGUMENTS.recordArguments(it)
        } ?: recordingId?.let {
            recordFragment.arguments = RecordFipFragment.ARGUMENTS.recordingArguments(it)
        }

        showRecordDetailFragment(recordFragment)
    }

    /**
     * Compares arguments only, not tags. With an empty back stack, null is passed as the displayed
     * arguments, so the outcome then rests on sameArguments.
     */
    private fun showRecordDetailFragment(fragment: RecordFipFragment) {
        val fragmentCount = supportFragmentManager.backStackEntryCount
        val displayedFragment = if (fragmentCount > 0) {
            supportFragmentManager.findFragmentById(R.id.fragment_container)
        } else {
            null
        }

        if (RecordFipFragment.ARGUMENTS.sameArguments(
                displayedFragment?.arguments,
                fragment.arguments
            )
        ) {
            updateCurrentFragment()
        } else {
            currentFragment = fragment
            showFragment(fragment, TAG_RECORD_DETAIL, addToBackStack = false)
        }
    }

    private fun updateCurrentFragment() {
        // The local name hides the field, which is why the assignment below uses this.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (currentFragment is RecordFipFragment) {
            this.currentFragment = currentFragment
        }
    }


    /**
     * Maps each known tag to a fixed title string. Record detail, packs and every unlisted tag,
     * including both content detail tags, force the close item visible. Every other listed tag
     * hides it.
     */
    private fun updateTitleForTag(tag: String) {
        var forceMenuVisibility = false
        val actionBar = supportActionBar
        when (tag) {
            TAG_RECORD, TAG_RECORD_SETTINGS -> {
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_fragment_more_records)
            }
            TAG_MORE_DOWNLOADS_SETTINGS, TAG_DOWNLOADS -> {
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_my_downloads)
            }
            TAG_RECORD_DETAIL -> {
                forceMenuVisibility = true
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_my_recordings)
            }
            TAG_MORE_HELP_DETAILS, TAG_MORE_HELP_EPG, TAG_SERVICE_LIST_EPG -> {
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_moreactivity_help)
            }
            TAG_MORE_HELP -> {
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_fragment_more_help)
            }
            TAG_MORE_HELP_REPORT_CONTENT -> {
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_report_a_content_problem)
            }
            TAG_REMINDER_SETTINGS -> {
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_fragment_more_reminder)
            }
            TAG_CONNECTED_DEVICES -> {
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_profile_devices)
            }
            TAG_CATALOG -> {
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_search)
            }
            TAG_PACKS -> {
                forceMenuVisibility = true
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_fragment_packs)
            }
            TAG_FAVORITE_CHANNELS -> {
                actionBar?.setDisplayShowTitleEnabled(true)
                actionBar?.title = getString(R.string.title_fragment_favorite_channels)
            }
            else -> {
                // Content detail screens end here, which turns off the title text and leaves the
                // title for setTitleText.
                forceMenuVisibility = true
                actionBar?.setDisplayShowTitleEnabled(false)
                actionBar?.setDisplayShowHomeEnabled(true)
            }
        }

        // Reset navigation click listener
        toolbar?.setNavigationOnClickListener {
            // Routing through the dispatcher makes the toolbar arrow follow the same
            // AvailabilityCheck and back stack rules as the system back button.
            onBackPressedDispatcher.onBackPressed()
        }

        updateMenuVisibility(forceMenuVisibility)
    }

    /**
     * Takes one of three paths. A media stream goes straight to a VOD channel bundle. A missing
     * channel with an EPG or service id, or with no content id at all, is fetched first. Anything
     * else is shown at once. For example, contentIdBundle gives content id with no channel, which
     * takes the last path with the VOD tag, while epgBundle takes the lookup path.
     */
    private fun loadContent() {
        mediaStream?.let {
            val mediaFragment = ContentFipFragment()
            mediaFragment.arguments = ContentFipFragment.createChannelBundle(
                contentId,
                universe,
                programName,
                programThumbnail,
                mediaStream
            )
            showDetailFragment(mediaFragment, TAG_CONTENT_DETAIL_VOD)
        } ?: run {
            if (channel == null && (channelEpgId != null || channelServiceId != null || contentId == null)) {
                // The EPG id filter wins over the service id filter. With neither set, the view
                // model is asked with a null filter.
                val showChannelData: LiveData<Channel?> = channelEpgId?.let {
                    channelViewModel.getFilteredChannel { channel ->
                        channel.epgId == channelEpgId
                    }
                } ?: channelServiceId?.let {
                    channelViewModel.getFilteredChannel { channel ->
                        channel.serviceId == channelServiceId
                    }
                } ?: run {
                    channelViewModel.getFilteredChannel(null)
                }

                // The activity is the lifecycle owner, and the observer removes itself on the
                // first value, so later channel list updates do not rebuild the screen. A null
                // channel is still passed on to the fragment.
                showChannelData.observe(this) { channel ->
                    showChannelData.removeObservers(this)
                    this.channel = channel
                    val detailFragment = ContentFipFragment()
                    detailFragment.arguments = ContentFipFragment.createArguments(
                        program,
                        channel,
                        channelThematic,
                        contentId,
                        universe,
                        programName,
                        programThumbnail
                    )
                    showDetailFragment(detailFragment, TAG_CONTENT_DETAIL)
                }
            } else {
                val detailFragment = ContentFipFragment()
                detailFragment.arguments = ContentFipFragment.createArguments(
                    program,
                    channel,
                    channelThematic,
                    contentId,
                    universe,
                    programName,
                    programThumbnail
                )

                // With neither program nor channel the content is treated as on demand. With
                // either one set it uses the live detail tag.
                showDetailFragment(
                    detailFragment,
                    tag = if (program == null && channel == null) {
                        TAG_CONTENT_DETAIL_VOD
                    } else {
                        TAG_CONTENT_DETAIL
                    }
                )
            }
        }
    }

    /**
     * Content list
     * -----------------------------------------------------------------------------------------
     */

    override fun onProgramSelected(channel: Channel?, program: Program) {
        // Only records the selection for later argument building and does not change the screen.
        this.channel = channel
        this.program = program
    }

    /**
     * Ignores content whose action is not DisplayFip. The image URL is resolved once for a 16:9
     * extra-tall format and reused by both branches.
     */
    override fun onContentSelected(content: Content) {
        val action = content.action
        if (action == null || action !is Action.DisplayFip) return

        val image = (content.images).getImageUrl(
            this,
            ScreenFormat.FORMAT_16_9,
            ImageHeight.EXTRA_TALL,
            emptyList(),
            true
        )

        // Live channel case
        if (content.channelMode == ProgramType.EPG) {
            val epgId = content.channelId
            if (epgId != null) {
                val channel = channelViewModel.getChannelByEpgId(epgId)
                if (channel != null) {
                    // The observer removes itself on the first emission, so later program list
                    // updates do not rebuild the screen.
                    val programsData = channelViewModel.getPrograms(content.id, epgId)
                    programsData.observe(this) { programs ->
                        programsData.removeObservers(this)
                        this.channel = channel
                        // The first program of the list becomes the current one. An empty or null
                        // list leaves program null.
                        this.program = programs?.firstOrNull()
                        this.currentFragment = ContentFipFragment().apply {
                            arguments = ContentFipFragment.createArguments(
                                programs?.firstOrNull(),
                                channel,
                                channelThematic,
                                content.id,
                                content.universe,
                                content.title,
                                image
                            )
                        }

                        // Unlike showDetailFragment, this pushes onto the back stack.
                        showFragment(
                            this.currentFragment!!,
                            tag = TAG_CONTENT_DETAIL
                        )
                    }
                }
            }
        } else { // other channel
            // Non-EPG content gets no program or channel and uses the VOD tag.
            this.currentFragment = ContentFipFragment().apply {
                arguments = ContentFipFragment.createArguments(
                    null,
                    null,
                    channelThematic,
                    content.id,
                    content.universe,
                    content.title,
                    image
                )
            }

            showFragment(
                this.currentFragment!!,
                tag = TAG_CONTENT_DETAIL_VOD
            )
        }
    }

    /**
     * Reuses any registered packs fragment but always replaces its arguments with the new details.
     */
    override fun onContentDetails(contentDetails: ContentDetails) {
        val fragment: PacksFragment = this.supportFragmentManager
            .findFragmentByTag(TAG_PACKS) as PacksFragment? ?: PacksFragment()
        fragment.arguments = PacksFragment.createArguments(contentDetails)

        showFragment(fragment, TAG_PACKS)
    }

    /**
     * Only a channel found by EPG id is acted on. A null result is ignored. With channel now set,
     * loadContent shows the detail directly, unless a media stream is still set from the intent,
     * which takes priority.
     */
    override fun onSearchSubmitted(optionName: String, channelEpgId: String) {
        val channelData: LiveData<Channel?> =
            channelViewModel.getFilteredChannel { channel ->
                channel.epgId == channelEpgId
            }

        channelData.observe(this) { channel: Channel? ->
            channelData.removeObservers(this)
            if (channel != null) {
                this.channel = channel
                this.channelEpgId = channelEpgId
                this.tviSubscribedOption = optionName
                loadContent()
            }
        }
    }

    override fun onSerieSelected(contentDetail: ContentDetails, serieInfo: Gen8SerieInfo?) {
        // Id fallback order: series id from the info, season id from the info, the detail's
        // seriesId, then its own id. For example, with a null serieInfo and a null seriesId,
        // contentDetail.id is used.
        val contentId = serieInfo?.serieId ?: serieInfo?.seasonId ?: contentDetail.seriesId
        ?: contentDetail.id
        // Images from the series info win over the detail's own images.
        val images = serieInfo?.images ?: contentDetail.images
        val image = (images).getImageUrl(
            this,
            ScreenFormat.FORMAT_16_9,
            ImageHeight.EXTRA_TALL
        )

        this.currentFragment = ContentFipFragment().apply {
            arguments = ContentFipFragment.createThematicBundle(
                channelThematic,
                contentId,
                contentDetail.title,
                image,
                serieInfo
            )
        }

        showFragment(this.currentFragment!!, tag = TAG_CONTENT_DETAIL_VOD)
    }

    override fun onPlay(
        episodeDetails: ContentDetails,
        universe: GroupType,
        serieInfo: Gen8SerieInfo?
    ) {
        // The episode detail is built from the episode alone: program, channel and thematic are
        // null, and the universe comes from the caller.
        this.currentFragment = ContentFipFragment().apply {
            arguments = ContentFipFragment.createArguments(
                null,
                null,
                null,
                episodeDetails.id,
                universe,
                episodeDetails.title,
                episodeDetails.images.getImageUrl(
                    this@FipActivity,
                    ScreenFormat.FORMAT_16_9,
                    ImageHeight.EXTRA_TALL
                ),
                serieInfo,
                true
            )
        }

        showFragment(
            this.currentFragment!!,
            tag = TAG_CONTENT_DETAIL_VOD
        )
    }

    /**
     * Search list
     * -----------------------------------------------------------------------------------------
     */

    override fun onSearch(packId: String) {
        // The pack id is passed as the content id under the PROVIDER universe, with no title or
        // image.
        this.currentFragment = ContentFipFragment().apply {
            arguments = ContentFipFragment.createArguments(
                null,
                null,
                channelThematic,
                packId,
                GroupType.PROVIDER,
                null,
                null,
                null
            )
        }

        showFragment(
            this.currentFragment!!,
            tag = TAG_CONTENT_DETAIL_VOD
        )
    }

    /**
     * Closing the content detail closes the page.
     */
    override fun onClose() {
        finish()
    }

    override fun onSearchQuery(storeId: String) {

    }

    /**
     * Shows the catalog, reusing an existing instance by tag.
     */
    override fun onSearchCleared() {
        val catalogFragment = supportFragmentManager.findFragmentByTag(TAG_CATALOG) as CatalogFragment?
            ?: CatalogFragment()

        showFragment(catalogFragment, TAG_CATALOG)
    }

    /**
     * Shows the downloads list, reusing an existing instance by tag.
     */
    override fun onStateChanged() {
        val downloadsFragment = supportFragmentManager.findFragmentByTag(TAG_DOWNLOADS) as DownloadsFragment?
            ?: DownloadsFragment()

        showFragment(downloadsFragment, TAG_DOWNLOADS)
    }

    /**
     * Acts only when the item has a stream whose media content is a Gen8MediaContent. The stream
     * goes into the same channel bundle as the media path of loadContent, but this screen is
     * pushed onto the back stack.
     */
    override fun onDownloadChanged(downloadItem: DownloadItem) {
        downloadItem.mediaStream.let {
            if (it != null && it.mediaContent is Gen8MediaContent) {
                val info = it.mediaContent as Gen8MediaContent
                val mediaFragment = ContentFipFragment()
                this.currentFragment = mediaFragment
                // The content's universe is converted with toSourceType before going into the
                // bundle.
                val universe = info.universe
                mediaFragment.arguments = ContentFipFragment.createChannelBundle(
                    info.id,
                    universe.toSourceType(),
                    info.title,
                    info.images?.getImageUrl(
                        this,
                        ScreenFormat.FORMAT_16_9,
                        ImageHeight.EXTRA_TALL
                    ),
                    it
                )
                showFragment(mediaFragment, tag = TAG_CONTENT_DETAIL_VOD)
            }
        }
    }

    /**
     * Record list
     * -----------------------------------------------------------------------------------------
     */

    override fun onRecordSelected(record: Record) {
        // Pushes the record detail and makes it the current fragment, so it receives playback
        // messages and the picture-in-picture decision.
        this.currentFragment = RecordFipFragment().apply {
            arguments = RecordFipFragment.ARGUMENTS.recordArguments(record)
        }

        showFragment(
            this.currentFragment!!,
            TAG_RECORD_DETAIL
        )
    }

    override fun onRecordDelete(record: Record) {
        // Playable records open their detail. For the others, TERMINATED gets one message and
        // every other status another, both in an OK dialog with an empty title.
        if (record.isPlayable) {
            onRecordSelected(record)
        } else {
            when (record.recordStatus) {
                RecordStatus.TERMINATED -> {
                    ConfirmDialog.FACTORY.createWithOk(
                        this,
                        "",
                        getString(R.string.record_not_playable_record),
                        getString(R.string.record_error_dialog_ok)
                    )
                        .show()
                }
                else -> {
                    ConfirmDialog.FACTORY.createWithOk(
                        this,
                        "",
                        getString(R.string.record_unavailable_record),
                        getString(R.string.record_error_dialog_ok)
                    )
                        .show()
                }
            }
        }
    }

    /**
     * Shows the records list, reusing an existing instance by tag.
     */
    override fun onRecordRefresh() {
        val recordFragment = supportFragmentManager.findFragmentByTag(TAG_RECORD) as RecordFragment?
            ?: RecordFragment()

        showFragment(recordFragment, TAG_RECORD)
    }

    /**
     * Shows the record settings, reusing an existing instance by tag.
     */
    override fun onRecordClear() {
        val settingsFragment = supportFragmentManager.findFragmentByTag(TAG_RECORD_SETTINGS) as RecordSettingsFragment?
            ?: RecordSettingsFragment()

        showFragment(settingsFragment, TAG_RECORD_SETTINGS)
    }

    /**
     * Download settings
     * -----------------------------------------------------------------------------------------
     */

    override fun onRefresh() {
        // Shows the download settings, reusing an existing instance by tag.
        val fragment = supportFragmentManager.findFragmentByTag(TAG_MORE_DOWNLOADS_SETTINGS) as DownloadSettingsFragment?
            ?: DownloadSettingsFragment()

        showFragment(fragment, TAG_MORE_DOWNLOADS_SETTINGS)
    }

    /**
     * Playback
     * -----------------------------------------------------------------------------------------
     */

    override fun onPause() {
        // Errors emitted while paused are not handled here. When onResume adds the observer again,
        // LiveData gives it the current value, so a held error is handled then.
        super.onPause()
        dismissDialog()
        errorProvider.getErrorLiveData().removeObserver(errorObserver)
    }

    /**
     * Mirrors the mode into the application's pendingCheck. Leaving the mode after onStop has run
     * removes the task at once. Otherwise finishPending makes the next finish() remove it through
     * exitAndRemoveTask.
     */
    @SuppressLint("MissingSuperCall")
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        val application = application as Gen8Application
        application.pendingCheck = isInPictureInPictureMode

        if (isInPictureInPictureMode) {
            val intent = IntentFilter(CLOSE_PIP_INTENT_ACTION)
            LocalBroadcastManager.getInstance(this).registerReceiver(closePipReceiver, intent)
        } else {
            // Unregistering through LocalBroadcastManager does nothing when the receiver is not
            // registered, so the unconditional call here and in onDestroy does not fail.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closePipReceiver)
            if (stopped) {
                finishAndRemoveTask()
            } else {
                finishPending = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The guard prevents adding the observer twice on the same LiveData.
        if (!errorProvider.getErrorLiveData().hasActiveObservers()) {
            errorProvider.getErrorLiveData().observe(this, errorObserver)
        }

        ActivityHelper.touchAppTasks(this)
    }

    override fun onStart() {
        super.onStart()
        stopped = false
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closePipReceiver)
        super.onDestroy()
    }

    /**
     * exitAndRemoveTask ends with finishAndRemoveTask rather than this method, so the override
     * does not call itself again.
     */
    override fun finish() {
        if (finishPending) {
            exitAndRemoveTask(this)
        } else {
            super.finish()
        }
    }

    /**
     * In picture-in-picture the activity and every activity below it in the task are finished
     * instead of being recreated.
     */
    override fun recreateActivity() {
        if (ActivityHelper.isInPipMode(this)) {
            finishAffinity()
        } else {
            super.recreateActivity()
        }
    }

    /**
     * Acts only when there is a current fragment with interactive playback on a device that
     * supports picture-in-picture. If the app op is granted, the activity enters the mode and the
     * fragment's playback is closed. Any exception from entering the mode is swallowed. Without
     * the app op, the picture-in-picture settings open unless the settings flag is already true,
     * and this method only reads that flag.
     */
    override fun onUserLeaveHint() {
        currentFragment?.run {
            if (this.isPlaybackInteractive() && ActivityHelper.isPipSupported(this@FipActivity)) {
                if (ActivityHelper.hasPipAppOp(this@FipActivity)) {
                    try {
                        enterPictureInPictureMode()
                        currentFragment?.closePlayback()
                    } catch (e: Exception) {
                        // Picture-in-picture may be refused by the system
                    }
                } else if (!SingletonProvider.getService(this@FipActivity)
                        .getBoolean("settings", "picture_in_picture_permission_displayed", false)
                ) {
                    ActivityHelper.openPipSettings(this@FipActivity)
                }
            }
        }
    }

    /**
     * The toolbar is always hidden in picture-in-picture, whatever the enabled value.
     */
    override fun setEnabled(enabled: Boolean) {
        if (ActivityHelper.isInPipMode(this)) {
            toolbar?.makeGone()
        } else if (enabled) {
            toolbar?.makeVisible()
        } else {
            toolbar?.makeGone()
        }
    }

    /**
     * Public API
     * -----------------------------------------------------------------------------------------
     */

    override val notificationFragment: NotificationFragment get() {
        return supportFragmentManager.findFragmentById(R.id.app_notification_fragment)
                as NotificationFragment
    }

    /**
     * A ColoredMediaRouteButton is tinted through its own setter, otherwise through the provider's
     * setColor.
     */
    override fun applyToolbarTint(tint: Int) {
        super.applyToolbarTint(tint)

        mediaRouteProvider?.apply {
            if (mediaRouteButton is ColoredMediaRouteButton) {
                (mediaRouteButton as ColoredMediaRouteButton?)?.setCastButtonColor(tint)
            } else {
                setColor(tint)
            }
        }
    }

    /**
     * Fullscreen blanks the title and subtitle but keeps currentTitle and currentStoreTitle for
     * the way back. The menu is rebuilt only when the mode actually changes.
     */
    override fun setVisible(fullscreen: Boolean) {
        if (fullscreen) {
            supportActionBar?.setTitle("")
            supportActionBar?.subtitle = null
        } else {
            supportActionBar?.setTitle(currentTitle)
            supportActionBar?.subtitle = currentStoreTitle
        }

        if (fullscreenMode != fullscreen) {
            this.fullscreenMode = fullscreen
            invalidateOptionsMenu()
        }

        // A null behavior lets the container take the full height instead of being laid out below
        // the app bar.
        val lp = container?.layoutParams as CoordinatorLayout.LayoutParams
        lp.behavior = when {
            fullscreenMode -> null
            else -> AppBarLayout.ScrollingViewBehavior()
        }

        // Remove elevation in fullscreen mode and restore it afterwards
        if (fullscreenMode) {
            // Only a nonzero elevation is saved, so a second fullscreen call cannot overwrite the
            // saved value with 0. For example, 4 is saved and set to 0, the next call sees 0 and
            // keeps 4, and leaving fullscreen restores 4.
            appBar?.let { if (it.elevation != 0F) appBarElevation = it.elevation }
            appBar?.elevation = 0F
        } else {
            appBarElevation?.let { appBar?.elevation = it }
        }
    }

    /**
     * The menu is rebuilt on every call, since onCreateOptionsMenu reads hideActionBar.
     */
    override fun setLoading(loading: Boolean) {
        hideActionBar = loading
        invalidateOptionsMenu()
    }

    fun setRequestedOrientationLocked(orientation: Int) {
        // Orientation requests are ignored on small screens.
        if (!isSmallScreen(this)) {
            requestedOrientation = orientation
        }
    }

    fun setAppBarHidden(hidden: Boolean) {
        appBarHidden = hidden
    }

    /** The store of the page's content, under its title. */
    fun updateStoreTitle(title: String?) {
        // Hidden with the title in fullscreen, kept so leaving fullscreen restores it.
        if (!fullscreenMode) supportActionBar?.subtitle = title
        currentStoreTitle = title
    }

    /**
     * Title display is enabled even in fullscreen, but the text is applied only outside it. It is
     * stored either way, so setVisible(false) restores it.
     */
    fun setTitleText(title: String?) {
        supportActionBar?.setDisplayShowTitleEnabled(true)
        if (!fullscreenMode) {
            supportActionBar?.setTitle(title)
        }
        this.currentTitle = title
    }

    /**
     * Lifecycle
     * -----------------------------------------------------------------------------------------
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters. errorProvider is set before any observer is added, setContentView
        // runs before setupInsets and the view lookups, and setSupportActionBar runs before
        // handleIntentBundle, which uses supportActionBar and needs container for its delayed
        // notification.
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val application = application as Gen8Application
        errorProvider = application.sessionManager.errorManager

        setContentView(R.layout.activity_fip)
        setupInsets()

        // Init toolbar
        toolbar = findViewById(R.id.toolbar)
        appBar = findViewById(R.id.app_bar_layout)
        container = findViewById(R.id.fragment_container)
        setSupportActionBar(toolbar)

        // Register back stack listener
        registerBackStackListener()

        toolbar?.setTitleTextAppearance(this, R.style.SmallHeadline)

        // Display home button
        if (supportActionBar != null) {
            // Checked just above, so the non-null assertion cannot throw here.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // Show initial screen
        val intent = intent
        handleIntentBundle(intent?.extras)

        // Back is swallowed while the shown fragment is an AvailabilityCheck that reports itself
        // available. Otherwise one or zero back stack entries finish the activity, so a single
        // pushed screen, such as a detail opened by onContentSelected, closes the page rather than
        // popping.
        onBackPressedDispatcher.addCallback(this /* lifecycle owner */,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        ActivityHelper.prepareAppCompat(this@FipActivity)

                        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                        if (!((fragment is AvailabilityCheck) && (fragment as AvailabilityCheck).isAvailable())) {
                            if (supportFragmentManager.backStackEntryCount <= 1) {
                                finish()
                            } else {
                                supportFragmentManager.popBackStack()
                            }
                        }
                    }
                })
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        // The activity's intent property is not replaced here, so intent still returns the one it
        // was created with, while the screen is rebuilt from the new extras.
        super.onNewIntent(intent)
        intent.also {
            handleIntentBundle(intent.extras)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity2, menu)

        // The channel, universe and program items are always hidden. Only the close item and cast
        // button change with the state below.
        val miClose = menu.findItem(R.id.action_close)
        val miChannel = menu.findItem(R.id.action_channel)
        miChannel?.isVisible = false
        val miUniverse = menu.findItem(R.id.action_universe)
        miUniverse?.isVisible = false
        val miProgram = menu.findItem(R.id.action_program)
        miProgram?.isVisible = false

        // Cast button
        CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.menuMediaRoute)
        val item = menu.findItem(R.id.menuMediaRoute)
        // Assigned before the branches below, because applyToolbarTint reaches the provider.
        mediaRouteProvider = MenuItemCompat.getActionProvider(item) as Gen8MediaRouteActionProvider

        // Loading wins over fullscreen: it hides the close item, the background and the navigation
        // icon, and applies no tint.
        if (hideActionBar) {
            miClose.isVisible = false
            toolbar?.setBackgroundResource(0)
            toolbar?.navigationIcon = null
        } else if (fullscreenMode) {
            toolbar?.setNavigationIcon(R.drawable.ic_back)
            toolbar?.setBackgroundResource(0)
            toolbar?.setTitleTextAppearance(this, R.style.SmallHeadlineInverse)
            // The close item follows showCastItem, which is set from the tag in updateTitleForTag.
            miClose.isVisible = showCastItem
            applyToolbarTint(Color.WHITE)
        } else {
            toolbar?.setNavigationIcon(R.drawable.ic_back)
            toolbar?.setBackgroundColor(ThemeAttributes.getThemeColor(this, R.attr.toolbarBackground))
            toolbar?.setTitleTextAppearance(this, R.style.SmallHeadline)
            miClose.isVisible = showCastItem
            applyToolbarTint(ThemeAttributes.getThemeColor(this, android.R.attr.colorPrimary))
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Close pops the connected devices screen back to the previous one, asks a record detail to
     * close itself, and finishes the activity on any other screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_close) {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentFragment is ConnectedDevicesFragment) {
                supportFragmentManager.popBackStack()
            } else if (currentFragment is RecordFipFragment) {
                currentFragment.requestClose(true)
            } else {
                finish()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Rebuilds the menu only when the visibility changes, which avoids an invalidation on every
     * back stack change.
     */
    private fun updateMenuVisibility(visible: Boolean) {
        // Invalidate menu
        if (this.showCastItem != visible) {
            this.showCastItem = visible
            invalidateOptionsMenu()
        }
    }

    companion object {

        private val logger = LoggerFactory.getLogger(FipActivity::class.java)

        /**
         * Each builder writes the extras that restoreState reads. This one leads to the content
         * id, universe and EPG id copied in handleIntentBundle.
         */
        fun contentBundle(content: Content): Bundle {
            return Bundle().apply {
                putParcelable(BKP_CONTENT, content)
            }
        }

        /**
         * Besides the channel, it stores the program title and plurimediaId as name and content id
         * under the AGGREGATE universe. A set channel makes loadContent show the live detail
         * without a lookup.
         */
        fun channelBundle(channel: Channel, program: Program?, channelThematic: ChannelThematic?): Bundle {
            return Bundle().apply {
                putParcelable(BKP_CHANNEL, channel)
                putParcelable(BKS_PROGRAM, program)
                putParcelable(BKP_CHANNEL_THEMATIC, channelThematic)
                putString(BKS_PROGRAM_NAME, program?.title)
                putString(BKS_CONTENT_ID, program?.plurimediaId)
                putSerializable(BKS_UNIVERSE, GroupType.AGGREGATE)
            }
        }

        /**
         * A null record is stored as a null value, and with no recording id the record path is
         * then not taken.
         */
        fun recordBundle(record: Record?): Bundle {
            return Bundle().apply {
                putParcelable(BKP_RECORD, record)
            }
        }

        fun recordingBundle(recordingId: String): Bundle {
            return Bundle().apply {
                putString(BKS_RECORDING_ID, recordingId)
            }
        }

        /**
         * Without a channel or EPG id, loadContent shows this directly under the VOD tag.
         */
        fun contentIdBundle(contentId: String, universe: GroupType): Bundle {
            return Bundle().apply {
                putString(BKS_CONTENT_ID, contentId)
                putSerializable(BKS_UNIVERSE, universe)
            }
        }

        /**
         * The media stream makes loadContent take its first path, skipping any channel lookup.
         */
        fun mediaBundle(
            contentId: String,
            universe: GroupType,
            programName: String,
            programThumbnail: String?,
            mediaStream: MediaStream
        ): Bundle {
            return Bundle().apply {
                putString(BKS_PROGRAM_NAME, programName)
                putString(BKS_PROGRAM_THUMBNAIL, programThumbnail)
                putString(BKS_CONTENT_ID, contentId)
                putSerializable(BKS_UNIVERSE, universe)
                putSerializable(BKS_MEDIA_STREAM, mediaStream)
            }
        }

        /**
         * The EPG id alone sends loadContent through the asynchronous channel lookup.
         */
        fun epgBundle(epgId: String): Bundle {
            return Bundle().apply {
                putString(BKS_CHANNEL_EPG_ID, epgId)
            }
        }

        /**
         * The service id filter is used only when no EPG id is set.
         */
        fun serviceBundle(serviceId: String): Bundle {
            return Bundle().apply {
                putString(BKS_CHANNEL_SERVICE_ID, serviceId)
            }
        }

        /**
         * Leads to an EPG channel lookup plus the delayed subscription success notification.
         */
        fun subscriptionBundle(optionName: String, epgId: String): Bundle {
            return Bundle().apply {
                putString(BKS_TVI_SUBSCRIBED_OPTION, optionName)
                putString(BKS_CHANNEL_EPG_ID, epgId)
            }
        }

        /**
         * Removes the error from the manager first. If the same error is already shown in an open
         * dialog it returns null, otherwise it dismisses any dialog. Connection errors are checked
         * before any type, so they always get the network dialog. The result is text for the
         * player overlay, and null means a dialog, notification or screen already handled the
         * error.
         */
        fun handleErrorMessage(
            activity: FipActivity,
            error: DataResult<Any>
        ): String? {
            activity.errorProvider.removeError(error)

            // Manage previous dialog
            val currentDialog: Dialog? = activity.currentDialog
            if (currentDialog != null && currentDialog.isShowing &&
                activity.pendingError?.let { Gen8BaseActivity.isSameError(it, error) } == true
            ) {
                return null
            } else {
                activity.dismissDialog()
            }

            // Current error
            return if (error.isConnectionError) {
                networkErrorMessage(activity, error)
            } else if (error is RestrictedModeFailure) {
                Gen8BaseActivity.observeFreeState(activity, error)
                null
            } else if (error is AuthorizedLineFailure) {
                Gen8BaseActivity.showErrorDialog(activity, error)
                null
            } else if (error is GenericPlaybackError) {
                when (error.type) {
                    is GenericPlaybackError.ErrorType.Forbidden -> {
                        // Forbidden returns whatever showUnavailableError returns, while the other
                        // dialog branches below return the result of showErrorMessageDialog.
                        Gen8BaseActivity.showUnavailableError(activity, error)
                    }
                    is GenericPlaybackError.ErrorType.Timeout,
                    is GenericPlaybackError.ErrorType.Unsupported,
                    is GenericPlaybackError.ErrorType.Unknown,
                    is GenericPlaybackError.ErrorType.Drm,
                    is GenericPlaybackError.ErrorType.Expired -> {
                        Gen8BaseActivity.manageCredentialError(activity, error)
                        null
                    }
                    is GenericPlaybackError.ErrorType.Network2 ->
                        Gen8BaseActivity.showErrorMessageDialog(
                            activity,
                            error,
                            activity.getString(R.string.account_error_bad_country)
                        )
                    is GenericPlaybackError.ErrorType.Server ->
                        Gen8BaseActivity.showErrorMessageDialog(
                            activity,
                            error,
                            activity.getString(R.string.account_error_f5_forbidden)
                        )
                    is GenericPlaybackError.ErrorType.Offline ->
                        Gen8BaseActivity.showErrorMessageDialog(
                            activity,
                            error,
                            NetworkErrorHelper.getErrorMessage(activity)
                        )
                }
            } else if (error is PlaybackFailure) {
                // Only Cancelled and LiveSessionControl produce text. LowBandwidth shows a 10
                // second notification and returns null.
                var message: String? = null
                when (val type = error.type) {
                    is PlaybackFailure.PlaybackFailureType.Cancelled -> {
                        message = deviceLimitMessage(activity)
                    }
                    is PlaybackFailure.PlaybackFailureType.LiveSessionControl -> {
                        message = abortMessage(
                            activity,
                            type.abortReason,
                            error
                        )
                    }
                    is PlaybackFailure.PlaybackFailureType.Expired -> {
                        // Nothing
                    }
                    is PlaybackFailure.PlaybackFailureType.LowBandwidth -> {
                        val builder = NotificationBuilder()
                            .withTitle(activity.getString(R.string.notification_low_bandwidth_title))
                            .withDescription(activity.getString(R.string.player_warning_low_bandwidth))
                            .withLeftIcon(R.color.notification_warning, R.drawable.ic_warning)
                            .withDuration(10000L)
                        // The finishing check guards the notificationFragment lookup, which throws
                        // when the fragment is gone.
                        if (!activity.isFinishing()) {
                            activity.notificationFragment.setNotification(builder)
                        }
                    }
                    else -> {
                        // Nothing
                    }
                }
                message
            } else if (error is GenericFailure) {
                Gen8BaseActivity.showPermissionsDialog(activity)
                null
            } else if (error is MessageError) {
                Gen8BaseActivity.showRestrictionDialog(activity, error.message)
                null
            } else {
                null
            }
        }

        /**
         * Starts from a generic message. Several connected devices replace it with the first
         * device's names and show a 10 second notification. A disconnect shows a non-cancelable
         * dialog that is recorded as currentDialog with pendingError, so handleErrorMessage
         * suppresses the same error while it is open. Any other or missing reason shows a
         * notification with no duration. The text is returned in every case for the player.
         */
        private fun abortMessage(
            activity: FipActivity,
            abortReason: LiveSessionAbortReason?,
            error: PlaybackFailure
        ): String {
            var content = activity.getString(R.string.live_session_control_message_generic)
            if (abortReason != null) {
                if (abortReason is LiveSessionAbortReason.MultipleConnectedDevice) {
                    // With an empty device list, the generic text stays but the notification is
                    // still shown.
                    val device = abortReason.devices.firstOrNull()
                    if (device != null) {
                        content = activity.getString(
                            R.string.live_session_control_message_same_device,
                            device.nameDevice,
                            device.device
                        )
                    }

                    // Notification
                    val builder = NotificationBuilder()
                        .withTitle(activity.getString(R.string.live_session_control_title))
                        .withDescription(content)
                        .withLeftIcon(R.color.notification_warning, R.drawable.ic_warning)
                        .withDuration(10000L)
                    if (!activity.isFinishing()) {
                        activity.notificationFragment.setNotification(builder)
                    }
                } else if (abortReason is LiveSessionAbortReason.Disconnected) {
                    content = activity.getString(R.string.live_session_control_password_changed)
                    val dialog: ConfirmDialog = ConfirmDialog.FACTORY.createMessage(
                        activity,
                        activity.getString(R.string.live_session_control_title),
                        content
                    )
                    dialog.setListener(FipActivityConfirmListener(activity))
                    dialog.setCancelable(false)
                    activity.currentDialog = dialog

                    if (!activity.isFinishing()) {
                        activity.pendingError = error
                        activity.currentDialog?.show()
                    }
                } else {
                    // Notification
                    val builder = NotificationBuilder()
                        .withTitle(activity.getString(R.string.live_session_control_title))
                        .withDescription(content)
                        .withLeftIcon(R.color.notification_warning, R.drawable.ic_warning)
                    if (!activity.isFinishing()) {
                        activity.notificationFragment.setNotification(builder)
                    }
                }
            } else {
                // Notification
                val builder = NotificationBuilder()
                    .withTitle(activity.getString(R.string.live_session_control_title))
                    .withDescription(content)
                    .withLeftIcon(R.color.notification_warning, R.drawable.ic_warning)
                if (!activity.isFinishing()) {
                    activity.notificationFragment.setNotification(builder)
                }
            }
            return content
        }

        /**
         * Flags the device limit on the view model and pushes the connected devices screen with
         * the message resource as its title argument. The close item pops that screen again.
         */
        private fun deviceLimitMessage(activity: FipActivity): String {
            val title = R.string.error_max_devices_message
            val message = activity.getString(title)

            // Devices manager
            activity.fipViewModel.isMaxDeviceReached = true

            val fragment = activity.supportFragmentManager.findFragmentByTag(TAG_CONNECTED_DEVICES) as ConnectedDevicesFragment?
                ?: ConnectedDevicesFragment()
            fragment.arguments = ConnectedDevicesFragment.newArguments(title)
            activity.showFragment(fragment, TAG_CONNECTED_DEVICES)

            return message
        }

        /**
         * Shows a non-cancelable dialog and records it with its error, so a repeat of the same
         * error is not shown twice. The message is logged with the error's throwable and also
         * returned for the player.
         */
        private fun networkErrorMessage(
            activity: FipActivity,
            error: DataResult<Any>
        ): String {
            val content = activity.getString(R.string.gen8_error_no_network)
            val dialog: ConfirmDialog =
                ConfirmDialog.FACTORY.createMessage(
                    activity,
                    activity.getString(R.string.core_ui_dialog_title),
                    content
                )
            dialog.setCancelable(false)
            activity.currentDialog = dialog
            if (!activity.isFinishing) {
                activity.pendingError = error
                activity.currentDialog?.show()
            }
            AnalyticsTracker.logInfo(content, error.throwable)
            return content
        }
    }
}

/**
 * closePipReceiver compares incoming broadcast actions against this value.
 */
private const val CLOSE_PIP_INTENT_ACTION = "CLOSE_PIP_INTENT_ACTION"

/**
 * Fragment tags used both in findFragmentByTag for reuse and in updateTitleForTag for titles. The
 * two content detail tags appear only in the else branch there.
 */
private const val TAG_RECORD = "ft_record"
private const val TAG_RECORD_SETTINGS = "ft_record_settings"
private const val TAG_RECORD_DETAIL = "ft_record_detail"
private const val TAG_MORE_DOWNLOADS_SETTINGS = "ft_more_download_settings"
private const val TAG_DOWNLOADS = "ft_downloads"
private const val TAG_MORE_HELP = "ft_more_help"
private const val TAG_MORE_HELP_DETAILS = "ft_more_help_details"
private const val TAG_MORE_HELP_EPG = "ft_more_help_epg"
private const val TAG_SERVICE_LIST_EPG = "ft_more_help_service_list_epg"
private const val TAG_MORE_HELP_REPORT_CONTENT = "ft_more_help_report"
private const val TAG_HELP_CAST = "ft_more_help_cast"
private const val TAG_REMINDER_SETTINGS = "ft_reminder_settings"
private const val TAG_CONNECTED_DEVICES = "ft_more_connected_devices"
private const val TAG_FAVORITE_CHANNELS = "ft_more_favorite_channels"
private const val TAG_CATALOG = "ft_catalog"
private const val TAG_PACKS = "ft_packs"
private const val TAG_CONTENT_DETAIL = "ft_content_detail"
private const val TAG_CONTENT_DETAIL_VOD = "ft_content_detail_vod"

/**
 * Extra keys shared by the companion builders and restoreState. A key must be the same on both
 * sides, or the value is read back as absent.
 */
private const val BKP_CONTENT = "bkp_content"
private const val BKS_PROGRAM = "bks_program"
private const val BKS_PROGRAM_NAME = "bks_program_name"
private const val BKP_CHANNEL_THEMATIC = "bkp_channel_thematic"
private const val BKS_PROGRAM_THUMBNAIL = "bks_program_thumbnail"
private const val BKP_CHANNEL = "bkp_channel"
private const val BKS_CONTENT_ID = "bks_content_id"
private const val BKS_UNIVERSE = "bks_universe"
private const val BKS_MEDIA_STREAM = "bks_media_stream"
private const val BKS_CHANNEL_EPG_ID = "bks_channel_epg_id"
private const val BKS_CHANNEL_SERVICE_ID = "bks_channel_service_id"
private const val BKP_RECORD = "bkp_gen8_record"
private const val BKS_RECORDING_ID = "bks_recording_id"
private const val BKS_TVI_SUBSCRIBED_OPTION = "bks_tvi_subscribed_option"
