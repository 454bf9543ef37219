package app.guide

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import androidx.recyclerview.widget.RecyclerView
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.bumptech.glide.RequestManager
import app.glide.GlideWith

/**
 * Base [RecyclerView.ViewHolder] to manage different program types in [GuideChannelAdapter]
 */
abstract class BaseProgramViewHolder(private val fragment: Fragment, itemView: View, private val programType: GuideChannelAdapter.ProgramType) : RecyclerView.ViewHolder(itemView) {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(BaseProgramViewHolder::class.java)
        private const val MESSAGE_WHAT_REFRESH_PROGRAMS = 1
        /**
         * The largest gap allowed between the first program's end and the second's start for the
         * second to count as next: 5 × 60 × 1000 = 300,000 ms.
         */
        private const val GAP_MS = 5 * 60 * 1000 // 5 mins

    }

    private val viewModel: GuideViewModel = ViewModelProvider(fragment.requireActivity(), GuideViewModel.factory).get()

    /**
     * Channel bound to this holder, or null if none
     */
    protected var channel: Channel? = null
    protected var currentProgram: Program? = null
        private set
    protected var nextProgram: Program? = null
        private set
    private var programLiveData: LiveData<List<Program>>? = null
    protected val glideRequests: RequestManager = GlideWith.withContext(itemView.context)
    /**
     * Uses the main looper so a delayed refresh observes programs again on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            MESSAGE_WHAT_REFRESH_PROGRAMS -> {
                observePrograms()
                true
            }
            else -> false
        }
    }
    /**
     * resetPrograms removes this observer, so each observePrograms call gives one update. A single
     * program is kept only if it is on air (NOW) or in prime time (TONIGHT). With two or more, the
     * second is next only if its start - first end <= GAP_MS, e.g. 20:00 then 20:04 keeps it, and
     * an overlap keeps it too.
     */
    private val programObserver = Observer<List<Program>> { programs ->
        resetPrograms()
        if (programs.isEmpty()) {
            currentProgram = null
            nextProgram = null
        } else if (programs.size == 1) {
            val program = programs[0]
            when (programType) {
                GuideChannelAdapter.ProgramType.NOW -> {
                    currentProgram = if (!program.isOnAir) null else program
                }
                GuideChannelAdapter.ProgramType.TONIGHT -> {
                    currentProgram = if (!program.isPrimeTime1) null else program
                }
            }
            nextProgram = null
        } else if (programs.size >= 2) {
            currentProgram = programs[0]
            nextProgram = if (programs[1].startDateMs - programs[0].endDateMs <= GAP_MS) programs[1] else null
        }
        updateProgramViews()
    }

    /**
     * Call when need to hide all program view / unbind glide
     */
    @CallSuper
    open fun unbind() {
        // Reset view & cancel Glide requests.
        channel = null
        resetPrograms()
    }

    /**
     * Resets program views and unsubscribe to program refresh.
     * To be called before [updateProgramViews]
     */
    @CallSuper
    protected open fun resetPrograms() {
        // Runs before new values are set, so an old source or a pending refresh cannot overwrite a
        // rebound row.
        programLiveData?.removeObserver(programObserver)
        handler.removeMessages(MESSAGE_WHAT_REFRESH_PROGRAMS)
        currentProgram = null
        nextProgram = null
    }

    /**
     * Updates views for current and next programs.
     */
    protected abstract fun updateProgramViews()

    /**
     * Set a refresh when row should be updated with new status of the program
     *
     * This just post a new event in the [handler] ([MESSAGE_WHAT_REFRESH_PROGRAMS]), which triggers [observePrograms]
     *
     * @param program Program which should be refresh
     */
    protected fun scheduleRefresh(program: Program) {
        // Only an on-air program schedules a refresh, and only while the fragment is added and a
        // channel is bound.
        if (!fragment.isAdded || channel == null || !program.isOnAir) {
            return
        }
        // Fires one second after the program ends, e.g. an end 60,000 ms away gives 61,000 ms. An
        // end already past gives a delay of zero or less, which fires at once.
        val delayMs = program.endDateMs + 1000 - System.currentTimeMillis()
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_REFRESH_PROGRAMS, delayMs)
    }

    /**
     * Load programs related to the [channel]
     *
     * This function check if the [fragment] is added.
     */
    protected fun observePrograms() {
        // Detaches from the previous source before programLiveData is replaced, so the observer is
        // not left on it.
        programLiveData?.removeObserver(programObserver)
        // Observing needs the fragment's view lifecycle owner, which exists only while the view
        // does.
        if (!fragment.isAdded || fragment.view == null) {
            return
        }
        channel?.let { channel ->
            when (programType) {
                GuideChannelAdapter.ProgramType.NOW -> {
                    val now = System.currentTimeMillis()
                    programLiveData = viewModel.loadChannelPrograms(channel, now, 0, 1)
                    programLiveData!!.observe(fragment.viewLifecycleOwner, programObserver)
                }
                GuideChannelAdapter.ProgramType.TONIGHT -> {
                    val now = System.currentTimeMillis()
                    programLiveData = viewModel.loadChannelProgramsNight(channel, now, 0, 1)
                    programLiveData!!.observe(fragment.viewLifecycleOwner, programObserver)
                }
            }
        }
    }
}
