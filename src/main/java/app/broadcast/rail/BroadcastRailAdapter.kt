/*
 * Drives a vertical rail of broadcast rows, with an extra toggle row at the end once there are
 * more than three broadcasts. setBroadcasts stores the list, and getItemCount and getItemViewType
 * use hasOverflow and the shared collapsed flag to decide how many rows to show and whether the
 * last one is the toggle. Each item holder formats its time texts, then subscribes to
 * record-status and reminder LiveData from the two view models, scoped to the fragment's view
 * lifecycle. The observers redraw the record and reminder buttons, and clicks are forwarded to
 * listener. Tapping the toggle row flips collapsed and rebinds every row.
 */
package app.broadcast.rail

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.activityhelper.DateFormatter
import app.activityhelper.ThemeAttributes
import app.deeplink2.Gen8BroadcastOnItem
import app.extension.getStatusIcon
import app.extension.increaseHitArea
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.extension.setOnSafeClick
import app.glide.Attributes
import app.glide.Drawables
import app.glide.GlideWith
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.NotificationIconRes
import app.glide.StringResources
import app.model.Outcome
import app.reminder2.ReminderViewModel
import com.dalrera.android.tv.record.model.RecordProgramStatus
import record.Gen8RecordProgramStatus
import recordui.RecordViewModel
import reminder.schedule.ReminderScheduleError
import org.slf4j.LoggerFactory

/**
 * The inner view holders read broadcasts, collapsed, listener and both view models directly from
 * this adapter, so changes to these fields affect every visible row on the next bind.
 */
class BroadcastRailAdapter(
    private val fragment: Fragment,
    private val recordViewModel: RecordViewModel,
    private val reminderViewModel: ReminderViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(BroadcastRailAdapter::class.java)
    }

    // Item callbacks
    var listener: DetailCallbacks? = null

    // Rail carousel
    var collapsed = true
    /**
     * setBroadcasts replaces this reference outright, so each call swaps in the caller's list as
     * it is.
     */
    private var broadcasts: List<Gen8BroadcastOnItem> = ArrayList()

    /**
     * getItemViewType returns these ordinals, and onCreateViewHolder indexes values() with them,
     * so the two stay in step only while this order is unchanged.
     */
    private enum class ViewType {
        ITEM,
        SEE_MORE
    }

    /**
     * collapsed is not reset here, so a rail that was expanded stays expanded when a new list
     * arrives.
     */
    fun setBroadcasts(broadcastOnItems: List<Gen8BroadcastOnItem>) {
        this.broadcasts = broadcastOnItems
        notifyDataSetChanged()
    }

    /**
     * With 5 broadcasts, the collapsed state gives 4 rows (3 broadcasts plus see-more) and the
     * expanded state gives 6 rows (5 plus see-less). With 3 or fewer broadcasts, there is one row
     * per broadcast and no toggle. The fixed 4 matches the threshold of 3 in hasOverflow.
     */
    override fun getItemCount(): Int {
        return if (hasOverflow() && collapsed) {
            4
        } else if (hasOverflow() && !collapsed) {
                broadcasts.size + 1
            } else {
                broadcasts.size
            }
    }

    /**
     * The toggle is always the last row when there is overflow. With 5 broadcasts, that is
     * position 3 when collapsed and position 5 when expanded.
     */
    override fun getItemViewType(position: Int): Int {
        return if (hasOverflow() && ((itemCount - 1) == position)) {
            ViewType.SEE_MORE.ordinal
        } else {
            ViewType.ITEM.ordinal
        }
    }

    /**
     * Item positions index broadcasts directly, which is in range because every item row comes
     * before the toggle row.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is ItemViewHolder -> {
                viewHolder.bind(broadcasts[position])
            }
            is SeeMoreViewHolder -> {
                viewHolder.bind(collapsed)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val values = ViewType.values()
        return when (values[viewType]) {
            ViewType.ITEM -> {
                val layoutView =
                    LayoutInflater.from(parent.context)
                        .inflate(LayoutResources.ITEM_VIEW, parent, false)
                ItemViewHolder(layoutView, fragment = fragment)
            }
            ViewType.SEE_MORE -> {
                // The see-more layout's root must be a TextView, or this cast throws.
                SeeMoreViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(LayoutResources.SEE_MORE_VIEW, parent, false) as TextView
                )
            }
        }
    }

    /**
     * Detaching both observers stops a holder that is off screen from reacting to status changes
     * for the broadcast it last showed.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        when (viewHolder) {
            is ItemViewHolder -> {
                viewHolder.unbind()
            }
        }
    }

    // region ViewHolder

    inner class ItemViewHolder(
        view: View,
        private val fragment: Fragment
    ) : RecyclerView.ViewHolder(view) {

        // Data
        private var broadcast: Gen8BroadcastOnItem? = null
        /**
         * This is the last record status delivered. The record click handler needs it, and it is
         * null until the first value arrives.
         */
        private var recordState: Gen8RecordProgramStatus? = null
        /**
         * The LiveData currently observed is kept so that the next bind or unbind can detach the
         * observer from it before subscribing elsewhere.
         */
        private var recordLiveData: LiveData<Gen8RecordProgramStatus>? = null
        private var reminderLiveData: LiveData<Outcome<Boolean, ReminderScheduleError>>? = null
        /**
         * This is the last reminder outcome delivered. While it is null, the reminder button stays
         * hidden.
         */
        private var reminderState: Outcome<Boolean, ReminderScheduleError>? = null

        // Observers
        private val recordObserver = Observer<Gen8RecordProgramStatus> {
            recordState = it
            updateRecordButton()
        }
        private val reminderObserver = Observer<Outcome<Boolean, ReminderScheduleError>> {
            reminderState = it
            updateReminderButton()
        }

        // Views
        private val recordButton: ImageView = itemView.findViewById(Ids.RECORD_BUTTON)
        private val recordProgress: ProgressBar = itemView.findViewById(Ids.RECORD_PROGRESS)
        private val reminderButton: ImageView = itemView.findViewById(Ids.REMINDER_BUTTON)
        private val logoImage: ImageView = itemView.findViewById(Ids.LOGO_IMAGE)
        private val titleText: TextView = itemView.findViewById(Ids.TITLE_TEXT)
        private val subtitleText: TextView = itemView.findViewById(Ids.SUBTITLE_TEXT)

        /**
         * The time texts are computed once per bind from the current clock, so a countdown shown
         * here is not refreshed until the row is bound again.
         */
        fun bind(broadcastOnItem: Gen8BroadcastOnItem) {
            broadcast = broadcastOnItem

            // Logo
            if (!TextUtils.isEmpty(broadcastOnItem.logoUrl)) {
                GlideWith.withContext(itemView.context)
                    .load(broadcastOnItem.logoUrl)
                    .into(logoImage)
            } else {
                // Clearing the view keeps a recycled row from still showing the previous
                // broadcast's logo.
                GlideWith.withContext(itemView.context).clear(logoImage)
            }

            val context = itemView.context

            // Title (time range)
            val startTimeText =
                DateFormatter.formatBroadcastTime(context, broadcastOnItem.startDate)
            val endTimeText =
                DateFormatter.formatDate(context, broadcastOnItem.endDate)
            // The start and end are formatted by two different formatter methods and joined as
            // "start - end".
            titleText.text = String.format("%s - %s", startTimeText, endTimeText)

            // Subtitle (live since / countdown)
            when {
                // A show is "live since" only if it started at most 1800000 ms (30 minutes) ago
                // and has a positive startDate. Otherwise it shows the generic live-now text.
                broadcastOnItem.isOnAir -> {
                    // Started less than 30 minutes ago
                    if (broadcastOnItem.startDate > 0
                        && broadcastOnItem.startDate >= (System.currentTimeMillis() - 1800000L)) {
                        // The duration is in milliseconds and is divided to seconds for the
                        // formatter. For example, a show that started 12 minutes ago gives 720000
                        // ms, which becomes 720 s.
                        val liveSince = (System.currentTimeMillis() - broadcastOnItem.startDate)
                        subtitleText.text = itemView.context.getString(StringResources.LIVE_SINCE,
                            DateFormatter.formatDurationShort((liveSince / 1000)))
                    } else {
                        subtitleText.text = itemView.context.getString(StringResources.LIVE_NOW)
                    }
                    subtitleText.makeVisible()
                }
                // Starts within the next hour
                broadcastOnItem.startDate > System.currentTimeMillis() && (broadcastOnItem.startDate <= (System.currentTimeMillis() + 3600000L)) -> {
                    val countdownToStart = (broadcastOnItem.startDate - System.currentTimeMillis())
                    subtitleText.text = itemView.context.getString(StringResources.STARTS_IN,
                        DateFormatter.formatDurationShort((countdownToStart / 1000)))
                    subtitleText.makeVisible()
                }
                else -> {
                    // The subtitle is hidden for shows that are not on air and have already
                    // started, or that start more than an hour from now.
                    subtitleText.makeGone()
                }
            }

            // Status updates
            recordLiveData?.removeObserver(recordObserver)
            // Clearing the state and redrawing hides both record views, so the previous
            // broadcast's status cannot show while the new status loads.
            recordState = null
            updateRecordButton()
            recordLiveData = recordViewModel.getProgramRecordStatus(
                broadcastOnItem.epgId, broadcastOnItem.startDate, broadcastOnItem.endDate,
                broadcastOnItem.diffusionId
            )
            // The observer is bound to the fragment's view lifecycle, so it also stops when that
            // view is destroyed, even if unbind never runs.
            recordLiveData?.observe(fragment.viewLifecycleOwner, recordObserver)

            // Reminder
            bindReminder()
        }

        /**
         * This is called from onViewRecycled. bind also detaches before resubscribing, so calling
         * it twice is harmless.
         */
        fun unbind() {
            recordLiveData?.removeObserver(recordObserver)
            reminderLiveData?.removeObserver(reminderObserver)
        }

        /**
         * The button stays hidden until the first reminder outcome arrives. Broadcasts without a
         * diffusionId never subscribe and so keep the button hidden.
         */
        private fun bindReminder() {
            reminderLiveData?.removeObserver(reminderObserver)
            reminderButton.makeGone()

            val diffusionId = broadcast?.diffusionId
            if (diffusionId != null) {
                broadcast?.let { item ->
                    val startTimeUtc = item.startDate

                    reminderLiveData = reminderViewModel.hasReminder(diffusionId, startTimeUtc)
                    reminderLiveData?.observe(fragment.viewLifecycleOwner, reminderObserver)
                }
            }
        }

        /**
         * There are three cases. With no status yet, both views are hidden. When the feature is
         * available and the status is known, the view shows a spinner or the status icon.
         * Otherwise it shows the off icon.
         */
        private fun updateRecordButton() {
            val recordProgramStatus = recordState
            if (recordProgramStatus != null) {
                // This runs on every status update, not only once per holder.
                recordButton.increaseHitArea(10f)
                val status = recordProgramStatus.recordProgramStatus
                when {
                    recordProgramStatus.featureAvailable && status != null -> {
                        if (status.status == RecordProgramStatus.Status.RECORD_ACTION_PENDING) {
                            recordProgress.makeVisible()
                            // Setting the button invisible rather than gone keeps its space in the
                            // layout while the progress bar shows in its place.
                            recordButton.makeInvisible()
                        } else {
                            recordProgress.makeGone()
                            recordButton.makeVisible()
                            recordButton.setImageResource(status.getStatusIcon())
                        }
                    }
                    else -> {
                        recordProgress.makeGone()
                        recordButton.makeVisible()
                        recordButton.setImageResource(Drawables.RECORD_OFF)
                    }
                }

            } else {
                recordButton.makeGone()
                recordProgress.makeGone()
            }
        }

        /**
         * The tint and click target depend on the outcome. An existing reminder uses the accent
         * color and selects the content. A missing reminder uses the theme tint and updates the
         * content. A failure reports the error on click.
         */
        private fun updateReminderButton() {
            val reminder = reminderState
            if (reminder != null) {
                when (reminder) {
                    is Outcome.Success -> {
                        if (reminder.value) {
                            // Reminder exists
                            reminderButton.setColorFilter(
                                ContextCompat.getColor(
                                    itemView.context,
                                    NotificationIconRes.ACCENT_COLOR
                                )
                            )
                            reminderButton.setOnSafeClick {
                                broadcast?.let { v ->
                                    listener?.onContentSelected(v)
                                }
                            }
                        } else {
                            // Reminder doesn't exist
                            val context = itemView.context
                            reminderButton.setColorFilter(
                                ThemeAttributes.getThemeColor(context, Attributes.TINT_COLOR)
                            )

                            reminderButton.setOnSafeClick {
                                broadcast?.let { v ->
                                    listener?.onContentUpdated(v)
                                }
                            }
                        }
                    }
                    is Outcome.Failure -> {
                        // Failure
                        val e = reminder.error
                        // An already-existing reminder is shown with the same accent tint as a
                        // successful one.
                        if (e is ReminderScheduleError.AlreadyExists) {
                            reminderButton.setColorFilter(
                                ContextCompat.getColor(
                                    itemView.context,
                                    NotificationIconRes.ACCENT_COLOR
                                )
                            )
                        } else {
                            val context = itemView.context
                            reminderButton.setColorFilter(
                                ThemeAttributes.getThemeColor(context, Attributes.TINT_COLOR)
                            )
                        }
                        // The error captured at this update is the one reported. Each new outcome
                        // replaces the listener.
                        reminderButton.setOnClickListener {
                            listener?.onError(e)
                        }
                    }
                }

                reminderButton.makeVisible()
            } else {
                reminderButton.makeGone()
            }
        }

        /**
         * The listener is set once per holder but reads the fields at click time, so it always
         * uses the currently bound broadcast. It does nothing until a record status has arrived.
         */
        init {
            recordButton.setOnSafeClick {
                val broadcast = broadcast
                val recordState = recordState
                if (broadcast != null && recordState != null) {
                    listener?.onContentLoaded(broadcast, recordState)
                }
            }
        }
    }

    inner class SeeMoreViewHolder(containerView: TextView) : RecyclerView.ViewHolder(containerView) {
        val textView = containerView

        /**
         * The label and arrow reflect the state the tap will leave: see more with a down arrow
         * while collapsed, see less with an up arrow while expanded.
         */
        fun bind(collapsed: Boolean) {
            if (collapsed) {
                textView.text = textView.context.getString(StringResources.SEE_MORE)
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.ARROW_DOWN,0)
            } else {
                textView.text = textView.context.getString(StringResources.SEE_LESS)
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.ARROW_UP,0)
            }

            // Flipping the adapter-wide flag and rebinding everything changes getItemCount, which
            // moves the toggle row. For example, with 5 broadcasts it moves from position 3 to
            // position 5.
            textView.setOnClickListener {
                this@BroadcastRailAdapter.collapsed = !this@BroadcastRailAdapter.collapsed
                notifyDataSetChanged()
            }
        }
    }

    // endregion

    private fun hasOverflow(): Boolean {
        // More than three broadcasts counts as overflow, which is why the collapsed row count in
        // getItemCount is 3 plus the toggle.
        return broadcasts.size > 3
    }
}
