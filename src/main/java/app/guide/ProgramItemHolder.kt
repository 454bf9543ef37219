/*
 * Binds one guide row for a channel: number, logo, access marker, and either the current program
 * or, in night mode, the next one, with title, subtitle, schedule, live badge, optional poster and
 * progress bar. bindChannel puts the row into a loading state and ends by calling observePrograms.
 * updateProgramViews, an override of the base class hook, fills the program part or shows a
 * no-data message. The holder is its own ProgressTarget, so its ProgressUpdater reads start, end
 * and progress from the displayed program. resetPrograms and unbind clear image loads, and
 * resetPrograms also stops the updater.
 */
package app.guide

import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.extension.TimeFormat
import app.extension.getColorLogoUrlWithInit
import app.extension.getDisplayTitle
import app.extension.getPosterUrl
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.glide.Drawables
import app.glide.StringResources
import app.guide.GuideChannelAdapter.ProgramType
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.ui3.ProgressTarget
import app.ui3.ProgressUpdater
import viewbinding.GuideChannelListProgramItemBinding
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

/**
 * Program item view holder
 */
class ProgramItemHolder(
    fragment: Fragment,
    private val binding: GuideChannelListProgramItemBinding,
    private val programType: ProgramType,
    private val showProgramThumbnail: Boolean,
    private val listener: OnProgramClickListener) :
    BaseProgramViewHolder(fragment, binding.root, programType), ProgressTarget {

    /**
     * The displayed program. It is null while loading or when there is no data, and it is read by
     * the progress getters and the click handler.
     */
    private var program: Program? = null
    // Flag indicating that we're in night mode
    private var night = false
    /**
     * Created once per holder and reused across rebinds; it is cancelled in resetPrograms.
     */
    private val progressUpdater = ProgressUpdater(this)

    /**
     * Returns 0 rather than null when no program is shown; the end time getter below does the
     * same.
     */
    override fun getStartTimeMillis(): Long? =
        program?.startDateMs ?: 0

    override fun getEndTimeMillis(): Long? =
        program?.endDateMs ?: 0

    /**
     * Scales the program's progress by 100 and truncates, so 0.425 becomes 42. It returns 0 when
     * there is no program or no progress.
     */
    override fun getProgress(): Int {
            return (program?.progress?.times(100))?.toInt() ?: 0
        }

    override fun getProgressBar(): ProgressBar =
        binding.guideChannelListProgramItemProgress

    override fun getView(): View =
        itemView

    /**
     * Cancelling the updater stops a recycled row from refreshing a progress bar with an old
     * program's times.
     */
    override fun resetPrograms() {
        super.resetPrograms()
        glideRequests.clear(binding.guideChannelListProgramItemThumbnail)
        progressUpdater.cancel()
    }

    override fun updateProgramViews() {
        // Night mode shows the next program instead of the current one.
        program = if (night) {
            nextProgram
        } else {
            currentProgram
        }
        // A local copy lets the compiler smart-cast, because the property is a mutable var.
        val program = program
        if (program != null) {
            binding.guideChannelListProgramItemNoData.makeGone()
            binding.guideChannelListProgramItemTitle.text = program.title
            binding.guideChannelListProgramItemTitle.makeVisible()
            binding.guideChannelListProgramItemSubtitle.text = program.getDisplayTitle()
            binding.guideChannelListProgramItemSubtitle.makeVisible()

            // The poster loads only when thumbnails are enabled. Otherwise bindChannel has already
            // hidden the thumbnail view.
            if (showProgramThumbnail) {
                glideRequests.load(program.getPosterUrl())
                        .placeholder(Drawables.programPlaceholder)
                        .error(Drawables.programPlaceholder)
                        .into(binding.guideChannelListProgramItemThumbnail)
            }

            if (program.isLive) {
                binding.guideChannelListProgramItemLive.makeVisible()
            } else {
                binding.guideChannelListProgramItemLive.makeGone()
            }

            binding.guideChannelListProgramItemSchedule.text = String.format(
                    itemView.context.getString(StringResources.programTime),
                    TimeFormat.formatHourMinute(program.startDateMs),
                    TimeFormat.formatHourMinute(program.endDateMs))
            binding.guideChannelListProgramItemSchedule.makeVisible()

            binding.guideChannelListProgramItemProgress.makeVisible()
            // Refreshes the bar at once from the new program's times instead of waiting for the
            // next tick.
            progressUpdater.run()

            scheduleRefresh(program)
        } else {
            binding.guideChannelListProgramItemThumbnail.setImageResource(Drawables.programPlaceholder)
            binding.guideChannelListProgramItemTitle.makeGone()
            binding.guideChannelListProgramItemSubtitle.makeGone()
            binding.guideChannelListProgramItemSchedule.makeGone()
            binding.guideChannelListProgramItemProgress.makeGone()
            binding.guideChannelListProgramItemLive.makeGone()
            val channel = channel
            // The watchable message is shown only for a NOW row outside night mode whose channel
            // is accessible and has a stream available. Every other case shows the plain no-data
            // text.
            if (programType == ProgramType.NOW && !night && channel != null) {
                if (channel.isAccess) {
                    if (channel.isStreamAvailable) {
                        binding.guideChannelListProgramItemNoData.setText(StringResources.programNoDataWatchable)
                    } else {
                        binding.guideChannelListProgramItemNoData.setText(StringResources.programNoData)
                    }
                } else {
                    binding.guideChannelListProgramItemNoData.setText(StringResources.programNoData)
                }
            } else {
                binding.guideChannelListProgramItemNoData.setText(StringResources.programNoData)
            }
            binding.guideChannelListProgramItemNoData.makeVisible()
        }
    }

    /**
     * The channel logo is cleared here, while the thumbnail is cleared in resetPrograms.
     */
    override fun unbind() {
        super.unbind()
        glideRequests.clear(binding.guideChannelListProgramItemChannelLogo)
    }

    /**
     * Bind channel
     *
     * @param channel channel
     * @param selectedChannel the selected channel
     * @param night night mode
     */
    fun bindChannel(channel: Channel, selectedChannel: Channel?, night: Boolean) {
        // night and channel must be set before observePrograms at the end, because
        // updateProgramViews reads both.
        this.night = night
        this.channel = channel
        // Clearing the program means a click before data arrives passes null to the listener.
        program = null
        if (showProgramThumbnail) {
            binding.guideChannelListProgramItemThumbnail.makeVisible()
            binding.guideChannelListProgramItemChannelNumberHighlight.makeVisible()
        } else {
            binding.guideChannelListProgramItemThumbnail.makeGone()
            binding.guideChannelListProgramItemChannelNumberHighlight.makeGone()
        }
        binding.guideChannelListProgramItemTitle.makeGone()
        binding.guideChannelListProgramItemSubtitle.makeGone()
        binding.guideChannelListProgramItemSchedule.makeGone()
        binding.guideChannelListProgramItemProgress.makeGone()
        // The loading text stays visible until updateProgramViews replaces it.
        binding.guideChannelListProgramItemNoData.setText(StringResources.programLoading)
        binding.guideChannelListProgramItemNoData.makeVisible()

        binding.guideChannelListProgramItemChannelNumber.text = channel.getNumber().toString()
        binding.guideChannelListProgramItemChannelNumber.makeVisible()
        glideRequests.load(channel.getColorLogoUrlWithInit(binding.root.context))
                .into(binding.guideChannelListProgramItemChannelLogo)
        binding.guideChannelListProgramItemChannelLogo.makeVisible()
        // For accessible channels the optional marker is made invisible rather than gone, so the
        // row layout does not shift.
        if (channel.isAccess) {
            binding.guideChannelListProgramItemOptionalChannel.makeInvisible()
        } else {
            binding.guideChannelListProgramItemOptionalChannel.makeVisible()
        }
        // Selection is decided by equality between the two Channel objects.
        itemView.isSelected = selectedChannel == channel
        // The listener sends whatever program is displayed at click time, which may still be null.
        itemView.setOnClickListener { v -> onChannelClick(channel, v) }
        observePrograms()
    }

    private fun onChannelClick(channel: Channel, v: View) {
        listener.onProgramSelected(channel, program)
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ProgramItemHolder::class.java)
    }
}
