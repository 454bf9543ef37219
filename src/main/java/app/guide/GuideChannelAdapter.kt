package app.guide

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import viewbinding.GuideChannelListProgramItemBinding

/**
 * [RecyclerView.Adapter] used for list of program in the live guide.
 */
class GuideChannelAdapter(
    private val fragment: Fragment,
    private val listType: ListType,
    private var currentChannel: Channel? = null,
    nextSelected: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnProgramClickListener {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(GuideChannelAdapter::class.java)
    }

    /**
     * Differents list types possible in the application
     */
    enum class ListType { MINI_GUIDE_PROGRAM, FIP_PROGRAM }

    /**
     * Differents programs type
     */
    enum class ProgramType { NOW, TONIGHT }

    private var channels = emptyList<Channel>()
    private var listener: OnProgramClickListener? = null
    /**
     * Kept in a var so setNextSelected can change it after construction.
     */
    private var nextSelected = nextSelected

    /**
     * Set if next program should be selected
     *
     * @param nextSelected true if next program should be selected, false otherwise
     */
    fun setNextSelected(nextSelected: Boolean) {
        // An unchanged value skips the full rebind.
        if (this.nextSelected != nextSelected) {
            this.nextSelected = nextSelected
            notifyDataSetChanged()
        }
    }

    /**
     * Forwards holder selections to the registered listener. Nothing happens while none is set.
     */
    override fun onProgramSelected(channel: Channel, program: Program?) {
        listener?.onProgramSelected(channel, program)
    }

    override fun getItemCount() = channels.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions index straight into the current channel list.
        val channel = channels[position]
        when (holder) {
            is ProgramItemHolder -> holder.bindChannel(channel, currentChannel, nextSelected)
            is ChannelInfoViewHolder -> holder.bindChannel(channel)
            else -> {}
        }
    }

    /**
     * viewType is ignored, and the list type alone picks the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (listType) {
            // Both list types build a ProgramItemHolder for NOW programs. They differ only in the
            // boolean flag passed.
            ListType.MINI_GUIDE_PROGRAM -> ProgramItemHolder(fragment, GuideChannelListProgramItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), ProgramType.NOW, true, this)
            ListType.FIP_PROGRAM -> ProgramItemHolder(fragment, GuideChannelListProgramItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), ProgramType.NOW, false, this)
        }
    }

    /**
     * Unbinding on recycle stops a holder's program subscription and pending work before the
     * holder is reused for another channel.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is ProgramItemHolder -> holder.unbind()
            is ChannelInfoViewHolder -> holder.unbind()
        }
    }

    /**
     * Rebinds every row, so each holder loads its programs again.
     */
    fun refresh() {
        // We reload channels
        notifyDataSetChanged()
    }

    /**
     * Set the channel list
     * @param channels List of channels to display in the adapter
     */
    fun setChannels(channels: List<Channel>) {
        // Replaces the whole list and rebinds every row, with no diffing.
        this.channels = channels
        notifyDataSetChanged()
    }

    /**
     * Set the current channel
     * @param channel Current channel that usually should be played in the player
     */
    fun setCurrentChannel(channel: Channel?) {
        // Every row is rebound because each bind receives the current channel.
        currentChannel = channel
        notifyDataSetChanged()
    }

    /**
     * Set the program listener
     * @param listener Listener of [OnProgramClickListener]
     */
    fun setProgramSelectionListener(listener: OnProgramClickListener?) {
        this.listener = listener
    }
}
