/*
 * Shows the current and next program of one channel in two program item bindings. bindChannel
 * stores the channel and starts observation in the base class. Each program list that arrives
 * makes the base observer call resetPrograms and then updateProgramViews, which fills both slots
 * through bindProgram. resetPrograms adds Glide cleanup and progress-updater cancellation to the
 * base reset. Binding a program starts its progress updater and asks the base class for a refresh
 * after the program ends.
 */
package app.guide

import android.view.View
import androidx.fragment.app.Fragment
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import app.extension.TimeFormat.formatHourMinute
import app.extension.getDisplayTitle
import app.extension.getPosterUrl
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.Drawables
import app.glide.StringResources
import app.ui3.ProgressUpdater
import viewbinding.GuideChannelListProgramItemBinding

/**
 * [RecyclerView.ViewHolder] used to display the current and next programs of a channel
 */
class ChannelInfoViewHolder(fragment: Fragment, itemView: View, programType: GuideChannelAdapter.ProgramType) : BaseProgramViewHolder(fragment, itemView, programType) {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(ChannelInfoViewHolder::class.java)
    }

    private var programType2: GuideChannelAdapter.ProgramType? = programType
    private lateinit var nowBinding: GuideChannelListProgramItemBinding
    private lateinit var nextBinding: GuideChannelListProgramItemBinding
    private lateinit var nowTask: ProgressUpdater
    private lateinit var nextTask: ProgressUpdater
    /**
     * Apply binding algorithm on UI.
     *
     * @param isCurrent true for the current program, false for the next one
     * @param program [Program] to display or null to hide content
     */
    private fun bindProgram(isCurrent: Boolean, program: Program?, msgProgressUpdater: ProgressUpdater) {
        // The now/next slot is chosen only by isCurrent, so callers must pass the updater that
        // belongs to the same slot, as updateProgramViews does.
        val binding = if (isCurrent) nowBinding else nextBinding
        if (program != null) {
            makeGone(binding.guideChannelListProgramItemNoData)
            makeVisible(binding.guideChannelListProgramItemTitle.apply {
                text = program.title
            })
            makeVisible(binding.guideChannelListProgramItemSubtitle.apply {
                text = program.getDisplayTitle()
            })
            glideRequests
                .load(program.getPosterUrl())
                .placeholder(Drawables.programPlaceholder)
                .error(Drawables.programPlaceholder)
                .into(binding.guideChannelListProgramItemImage)
            // The badge is set both ways because holders are reused, so a badge left by an earlier
            // live program must be hidden.
            if (program.isLive) {
                makeVisible(binding.guideChannelListProgramItemLive)
            } else {
                makeGone(binding.guideChannelListProgramItemLive)
            }
            // The programTime format gets two arguments, start then end, each formatted as hour
            // and minute.
            makeVisible(binding.guideChannelListProgramItemSchedule.apply {
                text = String.format(
                    itemView.context.getString(StringResources.programTime),
                    formatHourMinute(program.startDateMs),
                    formatHourMinute(program.endDateMs)
                )
            })
            makeVisible(binding.guideChannelListProgramItemProgress)
            msgProgressUpdater.run()
            // scheduleRefresh returns without posting unless the fragment is added, a channel is
            // bound and the program is on air. Otherwise it posts a refresh for one second after
            // endDateMs.
            scheduleRefresh(program)
        } else {
            // Hide program related views & display no data view.
            binding.guideChannelListProgramItemImage.setImageResource(Drawables.programPlaceholder)
            // Every program view is hidden so that a recycled row shows only the no-data text and
            // the placeholder image.
            makeGone(binding.guideChannelListProgramItemTitle)
            makeGone(binding.guideChannelListProgramItemSubtitle)
            makeGone(binding.guideChannelListProgramItemSchedule)
            makeGone(binding.guideChannelListProgramItemProgress)
            makeGone(binding.guideChannelListProgramItemLive)
            makeVisible(binding.guideChannelListProgramItemNoData.apply {
                val noDataResId: Int
                // Only the current slot in NOW mode with a bound channel can show
                // noDataAvailableChannel, and only when the channel has isAccess and
                // isStreamAvailable. Every other case, including any next slot, shows noData.
                if (isCurrent && programType2 == GuideChannelAdapter.ProgramType.NOW && channel != null) {
                    noDataResId = if (channel!!.isAccess) {
                        if (channel!!.isStreamAvailable) StringResources.noDataAvailableChannel else StringResources.noData
                    } else {
                        StringResources.noData
                    }
                } else {
                    noDataResId = StringResources.noData
                }
                setText(noDataResId)
            })
        }
    }

    /**
     * This runs before each updateProgramViews and on unbind. Clearing image loads and cancelling
     * both updaters stops a reused holder from showing the previous channel's poster or progress.
     */
    override fun resetPrograms() {
        super.resetPrograms()

        glideRequests.clear(nowBinding.guideChannelListProgramItemImage)
        glideRequests.clear(nextBinding.guideChannelListProgramItemImage)
        nowTask.cancel()
        nextTask.cancel()
    }

    /**
     * The current slot is bound before the next one, and each gets its own updater.
     */
    override fun updateProgramViews() {
        bindProgram(true, currentProgram, nowTask)
        bindProgram(false, nextProgram, nextTask)
    }

    override fun unbind() {
        super.unbind()
        glideRequests
    }

    fun bindChannel(channel: Channel) {
        this.channel = channel
        // The channel is set first because observePrograms does nothing while channel is null.
        observePrograms()
    }
}
