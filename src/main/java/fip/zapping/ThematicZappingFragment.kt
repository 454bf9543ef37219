/*
 * Shows a channel list filtered by a thematic picked in a toolbar, inside a parent fragment whose
 * two view models it shares. When thematics arrive, the fragment keeps the current thematic, or
 * else takes the saved one, or else the first. It then sets which extra controls are visible and
 * calls observeChannels, which swaps the channel LiveData source. onChannelsChanged pushes each
 * list into the adapter, shows an empty message and scrolls to the channel the parent reports as
 * selected. The search text only feeds the recently watched source, and program clicks are passed
 * up to the parent.
 */
package fip.zapping

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.app.widget.ThematicExtraLayoutScrollingBehavior
import common.R
import content.NavigationListener
import app.detail.ContentDetailViewModel
import app.details.ContentFipFragment
import app.extension.isFavoritesThematic
import app.extension.isRecentlyWatchedThematic
import app.extension.makeGone
import app.extension.makeVisible
import guide.ChannelAdapterClickListener
import app.guide.GuideChannelAdapter
import guide.GuideViewModel
import app.guide2.GuideToolbarController
import viewbinding.ZappingBinding
import org.slf4j.LoggerFactory

internal class ThematicZappingFragment : Fragment(), ChannelAdapterClickListener,
    GuideToolbarController.GuideToolbarListener {
    companion object {
        private val LOG = LoggerFactory.getLogger(ThematicZappingFragment::class.java)
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through ?. so callbacks
     * arriving without a view do nothing.
     */
    private var binding: ZappingBinding? = null

    /**
     * Owned by the parent fragment so selection data is shared with it; requireParentFragment
     * throws if this fragment is not nested.
     */
    private val channelViewModel by viewModels<ContentDetailViewModel>(ownerProducer = { requireParentFragment() }) {
        ContentDetailViewModel.provideFactory()
    }

    private val thematicViewModel by viewModels<GuideViewModel>(ownerProducer = { requireParentFragment() }) {
        GuideViewModel.provideFactory()
    }

    /**
     * Stays null when the attaching context does not implement NavigationListener, so the manage
     * button then only hides the keyboard.
     */
    private var host: NavigationListener? = null

    private var toolbarController: GuideToolbarController? = null

    /**
     * Kept across view recreation: onViewCreated only builds one when null, and onDestroyView only
     * detaches it.
     */
    private var adapter: GuideChannelAdapter? = null

    /**
     * Last value emitted by thematicViewModel.currentTime, compared with the next one to decide
     * whether the adapter needs a refresh.
     */
    private var selectedChannelId: Long? = null

    /**
     * Null until thematics arrive; while null, observeChannels falls back to
     * thematicViewModel.channels.
     */
    private var selectedThematic: ChannelThematic? = null

    private var selectedChannel: Channel? = null

    /**
     * Kept so the observer can be removed from the old source before another one is observed.
     */
    private var channelLiveData: LiveData<List<Channel>>? = null

    /**
     * Last delivered list; its indexOf gives the scroll position of the selected channel.
     */
    private var channels: List<Channel> = emptyList()
    private var filterText: String = ""

    /**
     * A single instance so removeObserver in observeChannels can detach exactly what was attached.
     */
    private val channelsObserver: Observer<List<Channel>> = Observer {
        onChannelsChanged(it)
    }

    private val filterWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // ne rien faire ici
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ne rien faire ici
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let { editable ->
                    val newText = editable.toString().trim()
                    filterText = if (newText.isEmpty()) "" else newText
                    // Every edit rebuilds the channel source, so the recently watched search is
                    // re-run on each keystroke.
                    observeChannels()
                }
            }
        }
    }

    /**
     * S'assurer que le champ de recherche n'a pas le focus
     */
    private fun hideKeyboard() {
        // requireActivity throws when the fragment is not attached, hence the isAdded guard.
        if (isAdded) {
            // The soft keyboard is hidden through the focused view's window token, so nothing is
            // hidden when no view has focus.
            requireActivity().currentFocus?.let {
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
            clearSearchFocus()
        }
    }

    private fun clearSearchFocus() {
        // Always tells the parent to hide its title, even when the field had no focus.
        notifyParentSearchVisible(false)
        if (binding?.fipZappingFragmentChannelFilter?.hasFocus() == true) {
            binding?.fipZappingFragmentChannelFilter?.clearFocus()
        }
    }

    private fun notifyParentSearchVisible(visible: Boolean) {
        // Only a ContentFipFragment parent is told; any other parent is ignored.
        val parent = requireParentFragment()
        if (parent is ContentFipFragment) {
            parent.setTitleVisible(visible)
        }
    }

    /**
     * Removes the scrolling behavior from both views and the list's top padding, so the list
     * starts at the top when the extra layout is hidden.
     */
    private fun clearExtraLayoutBehavior() {
        binding?.let { b ->
            (b.fipZappingFragmentThematicExtraLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
            (b.fipZappingFragmentRecyclerView.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
            b.fipZappingFragmentRecyclerView.setPadding(0, 0, 0, 0)
        }
    }

    private fun applyExtraLayoutBehavior() {
        binding?.let { b ->
            val behavior = ThematicExtraLayoutScrollingBehavior(requireContext(), null)
            (b.fipZappingFragmentThematicExtraLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior = behavior
            (b.fipZappingFragmentRecyclerView.layoutParams as CoordinatorLayout.LayoutParams).behavior = behavior
            // Top padding equal to the extra layout height keeps the first row from sitting under
            // that layout.
            b.fipZappingFragmentRecyclerView.setPadding(
                0,
                resources.getDimensionPixelSize(R.dimen.thematic_extra_layout_height),
                0,
                0
            )
        }
    }

    private fun scrollToPosition(position: Int) {
        binding?.fipZappingFragmentRecyclerView?.let {
            // scroll au focus
            val layoutManager = (it.layoutManager as LinearLayoutManager)
            // indexOf gives -1 for a channel not in the list, which scrolls to the top instead;
            // offset 0 puts the found row at the top edge.
            if (position >= 0) {
                layoutManager.scrollToPositionWithOffset(position, 0)
            } else {
                layoutManager.scrollToPosition(0)
            }
        }
    }

    private fun resetThematicViewState() {
        binding?.fipZappingFragmentThematicExtraLayout?.let {
            makeVisible(it)
            // Resets scale and alpha to 1 so the extra layout reappears at full size and opacity,
            // whatever values it was left with.
            it.scaleX = 1f
            it.scaleY = 1f
            it.alpha = 1f
        }
    }

    /**
     * Ouvrir l'observer sur les channels
     */
    private fun observeChannels() {
        // Without this, the previous source would keep pushing lists into onChannelsChanged after
        // the switch.
        channelLiveData?.removeObserver(channelsObserver)
        selectedThematic?.let {
            // Recently watched uses searchChannels with the filter text, any other thematic uses
            // getThematicChannels, and no thematic uses the view model's full channels.
            channelLiveData = if (it.isRecentlyWatchedThematic(requireContext())) {
                thematicViewModel.searchChannels(filterText)
            } else {
                thematicViewModel.getThematicChannels(it)
            }
        } ?: run {
            channelLiveData = thematicViewModel.channels
        }
        // Bound to viewLifecycleOwner, so this must run while the view exists, or
        // getViewLifecycleOwner throws.
        channelLiveData?.observe(viewLifecycleOwner, channelsObserver)
    }

    private fun updateThematicVisibility(thematic: ChannelThematic) {
        binding?.let { b ->
            if (thematic.isFavoritesThematic(requireContext())) {
                applyExtraLayoutBehavior()
                resetThematicViewState()
                makeVisible(b.fipZappingFragmentManageFavoriteChannelsButton)
                makeGone(b.fipZappingFragmentChannelFilter)
                makeGone(b.fipZappingFragmentClearChannelFilter)
                return
            }

            if (thematic.isRecentlyWatchedThematic(requireContext())) {
                applyExtraLayoutBehavior()
                resetThematicViewState()
                makeGone(b.fipZappingFragmentManageFavoriteChannelsButton)
                makeVisible(b.fipZappingFragmentChannelFilter)
                makeVisible(b.fipZappingFragmentClearChannelFilter)
                return
            }

            clearExtraLayoutBehavior()
            makeGone(b.fipZappingFragmentThematicExtraLayout)
            makeGone(b.fipZappingFragmentManageFavoriteChannelsButton)
            makeGone(b.fipZappingFragmentChannelFilter)
            makeGone(b.fipZappingFragmentClearChannelFilter)
        }
    }

    private fun onChannelsChanged(channels: List<Channel>?) {
        // A null list is treated as empty.
        this.channels = channels ?: emptyList()
        binding?.let { b ->
            val emptyView: TextView = b.fipZappingFragmentEmptyMessage
            if (this.channels.isEmpty()) {
                // An empty list shows the favorites message only for the favorites thematic; every
                // other empty result gets the filtered-empty message.
                val isFavoritesSelected =
                    selectedThematic?.isFavoritesThematic(requireContext()) == true
                emptyView.text = getString(
                    if (isFavoritesSelected) {
                        R.string.tv_guide_favorites_empty
                    } else {
                        R.string.tv_guide_channels_filtred_empty
                    }
                )
                makeVisible(emptyView)
            } else {
                makeGone(emptyView)
            }
        }
        // Runs even when the view is gone, so the retained adapter still gets the latest list.
        adapter?.setChannels(this.channels)
        selectedChannel?.let {
            // Uses equals on Channel; -1 when the selected channel is not in this list, which
            // scrolls to the top.
            val position = this.channels.indexOf(it)
            scrollToPosition(position)
        }
    }


    // //////////////////////////////
    // lifecycle
    // //////////////////////////////

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = context as? NavigationListener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any configuration change closes the keyboard and clears search focus.
        hideKeyboard()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = ZappingBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached from the old RecyclerView before the
        // binding is dropped.
        binding?.fipZappingFragmentRecyclerView?.adapter = null
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        host = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let { b ->
            b.fipZappingFragmentManageFavoriteChannelsButton.setOnClickListener {
                host?.onNavigateBack()
                hideKeyboard()
            }
            // setText fires filterWatcher, so clearing also re-observes channels with an empty
            // filter.
            b.fipZappingFragmentClearChannelFilter.setOnClickListener { b.fipZappingFragmentChannelFilter.setText("") }

            // clavier
            b.fipZappingFragmentChannelFilter.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard()
                }
                false
            }
            b.fipZappingFragmentChannelFilter.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    clearSearchFocus()
                }
                false
            }

            // The parent's title is shown while the field has focus and hidden when it loses it.
            b.fipZappingFragmentChannelFilter.setOnFocusChangeListener { _, hasFocus ->
                notifyParentSearchVisible(hasFocus)
            }

            b.fipZappingFragmentRecyclerView.layoutManager = LinearLayoutManager(context)
            if (adapter == null) {
                adapter = GuideChannelAdapter(
                    this,
                    GuideChannelAdapter.ListType.FIP_PROGRAM,
                    showHeaders = false
                )
            }
            // The listener and adapter are reattached on every view creation, because the adapter
            // may come from an earlier view.
            adapter?.setProgramSelectionListener(this)
            b.fipZappingFragmentRecyclerView.adapter = adapter

            toolbarController = GuideToolbarController(b.fipZappingFragmentToolbar, this).apply {
                mode = GuideToolbarController.ToolbarMode.ONLY_THEMATIC
            }

            b.fipZappingFragmentRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val thematic = selectedThematic
                    // Elevation shows only when the list can scroll up, meaning content is above,
                    // and the thematic does not show the extra layout.
                    val elevationVisible = recyclerView.canScrollVertically(-1) &&
                        (thematic == null ||
                            (!thematic.isRecentlyWatchedThematic(requireContext()) &&
                                !thematic.isFavoritesThematic(requireContext())))
                    toolbarController?.setElevationVisible(elevationVisible)
                }
            })

            b.fipZappingFragmentChannelFilter.addTextChangedListener(filterWatcher)
        }

        // Selection order: keep the current thematic, else match the saved setting id, else take
        // the first; an empty list leaves it null.
        thematicViewModel.getThematics(requireContext()).observe(viewLifecycleOwner) { thematics ->
            toolbarController?.setThematics(thematics)

            if (selectedThematic == null) {
                thematicViewModel.getSettingString()?.let { currentThematicId ->
                    selectedThematic = thematics.firstOrNull { it.id == currentThematicId }
                }
                if (selectedThematic == null && thematics.isNotEmpty()) {
                    selectedThematic = thematics[0]
                }
            }

            selectedThematic?.let { thematic ->
                toolbarController?.setThematic(thematic)
                updateThematicVisibility(thematic)
            }
            // Runs on every emission, even when the selection is unchanged, so the channel source
            // is always rebuilt.
            observeChannels()
        }

        channelViewModel.contentDetailDataLive.observe(viewLifecycleOwner) { data ->
            data?.channel?.let { channel ->

                if (channel != selectedChannel) {
                    // If channels are not loaded yet this gives -1 and scrolls to the top;
                    // onChannelsChanged scrolls again once the list arrives.
                    scrollToPosition(channels.indexOf(channel))
                }

                selectedChannel = channel

            }

            // Also runs when data carries no channel, re-sending the previous selection.
            adapter?.setCurrentChannel(selectedChannel)
        }

        thematicViewModel.currentTime.observe(viewLifecycleOwner) {
            val previous = selectedChannelId
            selectedChannelId = it
            // Refresh only when the emitted value actually changes.
            if (previous != selectedChannelId) {
                (binding?.fipZappingFragmentRecyclerView?.adapter as? GuideChannelAdapter)?.refresh()
            }
        }
    }

    //////////////////////////////
    // listener
    //////////////////////////////

    override fun onProgramSelected(channel: Channel, program: Program?) {
        val target = parentFragment
        // The click is dropped when the parent does not implement ChannelAdapterClickListener.
        if (target is ChannelAdapterClickListener) {
            target.onProgramSelected(channel, program)
        }
    }

    override fun onThematicChanged(thematic: ChannelThematic) {
        // Updates the shared view model and also asks it to save the choice.
        channelViewModel.setChannelThematic(thematic)
        channelViewModel.saveChannelThematic(thematic)

        selectedThematic = thematic
        // Cleared before observeChannels so the new thematic's source is not built with the old
        // search text.
        filterText = ""
        binding?.fipZappingFragmentChannelFilter?.setText("")
        updateThematicVisibility(thematic)
        observeChannels()
    }

    override fun onToolbarClicked() {
        // A tap on the toolbar closes the keyboard and removes focus from the search field.
        hideKeyboard()
    }
}
