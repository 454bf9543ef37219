/*
 * Shows a guide of channels that slides in horizontally and builds its toolbar and channel list
 * only once that slide finishes. It keeps the list in step with the selected thematic and, for the
 * recently watched thematic, with a search query. newArguments stores the starting channel and
 * thematic, and readArguments copies them into fields before animateIn runs. refreshChannels swaps
 * the LiveData that the single channelsObserver watches, and onChannelsChanged fills the adapter,
 * toggles the empty message and scrolls to currentChannel. Toolbar callbacks update the fields,
 * layout and adapter, and forward events to the parent fragment when it implements the matching
 * listener.
 */
package app.guide.player

import app.activityhelper.ActivityHelper
import android.animation.Animator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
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
import app.account.extensions.getParcelableCompat
import app.extension.isFavoritesThematic
import app.extension.isRecentlyWatchedThematic
import app.extension.makeGone
import app.extension.makeVisible
import app.guide.OnProgramClickListener
import app.guide.GuideChannelAdapter
import app.guide.GuideViewModel
import res.DimenResources
import app.glide.StringResources
import sheet.NoOpAnimatorListener
import app.guide2.GuideToolbarController
import app.viewbinding.SearchResultsBinding

/**
 * Fragment displaying a mini guide of the channels, filtered by thematic
 */
internal class MiniGuideFragment : Fragment(), OnProgramClickListener, GuideToolbarController.GuideToolbarListener {

    companion object {

        /**
         * readArguments reads back with these same constants, so the two keys must stay paired
         * with newArguments.
         */
        private const val KEY_CHANNEL = "bks_current_channel"
        private const val KEY_THEMATIC = "bks_current_thematic"

        private val logger = org.slf4j.LoggerFactory.getLogger(MiniGuideFragment::class.java)

        /**
         * Creates the arguments bundle for the fragment.
         * Use the bundle to set [MiniGuideFragment]'s arguments via [MiniGuideFragment.setArguments].
         *
         * @param channel The channel the list scrolls to.
         * @param thematic The thematic selected at startup.
         *
         * @return bundle
         */
        fun newArguments(channel: Channel?, thematic: ChannelThematic?): Bundle {
            val bundle = Bundle()
            // A null channel or thematic is still stored under its key, so containsKey in
            // readArguments is true and the field is set to null.
            bundle.putParcelable(KEY_CHANNEL, channel)
            bundle.putParcelable(KEY_THEMATIC, thematic)
            return bundle
        }
    }

    /**
     * View binding
     */
    private var binding: SearchResultsBinding? = null

    /**
     * The [GuideViewModel] this Fragment is working with, shared with the activity
     */
    private val viewModel: GuideViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { GuideViewModel.factory }
    )

    /**
     * Holder of the toolbar header
     */
    private var toolbarHolder: GuideToolbarController? = null

    /**
     * The adapter of the guide
     */
    private var channelAdapter: GuideChannelAdapter? = null

    /**
     * Toggle state shared with the toolbar and the adapter
     */
    private var isExpanded: Boolean = false

    /**
     * The observable list of channels
     */
    private var channelsLiveData : LiveData<List<Channel>>? = null

    /**
     * The observer for the channel list
     */
    private val channelsObserver: Observer<List<Channel>> = Observer { channels -> onChannelsChanged(channels) }

    /**
     * The selected channel
     */
    private var currentChannel: Channel? = null

    /**
     * The selected thematic
     */
    private var currentThematic: ChannelThematic? = null

    /**
     * Search string.
     */
    private var searchQuery = ""

    /**
     * Text watcher for the search input.
     * Used to handle text input query.
     */
    private val searchTextWatcher: TextWatcher
        get() = textWatcherLazy.value

    /**
     * Lazy property initializer
     */
    private val textWatcherLazy = lazy {
        // lazy builds this watcher once, and every read of searchTextWatcher returns that same
        // instance.
        object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) return

                // Trimming turns "  news " into "news" and whitespace-only input into an empty
                // query.
                searchQuery = editable.toString().trim()
                searchQuery = if (searchQuery.isEmpty()) "" else searchQuery

                // TextView.setText also fires this watcher, so clearing the field from code (the
                // empty image, onThematicChanged) refreshes the list too.
                refreshChannels()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing.
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // do nothing.
            }
        }
    }

    /**
     * The selection reaches the parent only if it implements OnProgramClickListener; otherwise it
     * is dropped.
     */
    override fun onProgramSelected(channel: Channel, program: Program?) {
        (parentFragment as? OnProgramClickListener)?.onProgramSelected(channel, program)
    }

    override fun onThematicChanged(thematic: ChannelThematic) {
        // The field is set first because the setText below fires the watcher, whose
        // refreshChannels must already see the new thematic.
        currentThematic = thematic

        searchQuery = ""
        binding?.searchInput?.setText("")
        // Shows or hides the search card before the list reloads, so its scroll behavior and
        // padding match the new thematic.
        applyThematicLayout(thematic)

        refreshChannels()

        (parentFragment as? GuideToolbarController.GuideToolbarListener)?.onThematicChanged(thematic)
    }

    override fun onNextToggled(value: Boolean) {
        // The flag is kept so later code sees the toolbar's state; setupGuide resets it to false.
        isExpanded = value
        channelAdapter?.setNextSelected(value)
    }

    // region Lifecycle management

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with the container's context gives the views the container's theme.
        val containerInflater = if (container != null) LayoutInflater.from(container.context) else inflater
        binding = SearchResultsBinding.inflate(containerInflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every view access goes through binding?., so callbacks that arrive after this point do
        // nothing to views.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ready for animation -> move layout to its initial position
        binding?.root?.translationX = -resources.getDimension(DimenResources.mini_guide_offset)

        // clear the search input
        binding?.emptyImage?.setOnClickListener {
            // The watcher turns this into an empty query and a list refresh.
            binding?.searchInput?.setText("")
        }

        // Returning false leaves the back key to its normal handling; the listener only hides the
        // system bars again, and isAdded guards requireActivity.
        binding?.searchInput?.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && isAdded) {
                ActivityHelper.hideSystemBars(requireActivity())
            }
            false
        }

        binding?.searchInput?.addTextChangedListener(searchTextWatcher)
        // Returning false keeps the IME action's default handling after the bars are hidden.
        binding?.searchInput?.setOnEditorActionListener { _, actionId, _ ->
            if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) && isAdded) {
                ActivityHelper.hideSystemBars(requireActivity())
            }
            false
        }

        // Arguments must be read before the animation, because setupGuide at its end uses
        // currentChannel and currentThematic.
        readArguments()

        // start opening animation
        animateIn()
    }
    // endregion


    // region Model management

    /**
     * Reads the parameter from the arguments passed to the fragment at its build
     */
    private fun readArguments() {
        // Without arguments both fields keep their null defaults.
        val arguments = arguments ?: return

        if (arguments.containsKey(KEY_CHANNEL)) {
            currentChannel = arguments.getParcelableCompat(KEY_CHANNEL, Channel::class.java)
        }

        if (arguments.containsKey(KEY_THEMATIC)) {
            currentThematic = arguments.getParcelableCompat(KEY_THEMATIC, ChannelThematic::class.java)
        }
    }


    // endregion

    // region Setup management

    private fun animateIn() {
        binding?.root?.let {
            // Cancelling first means the 300 ms slide to zero starts from wherever an earlier
            // animation left the root.
            it.animate().cancel()
            it.animate()
                    .translationX(0f)
                    .setStartDelay(0L)
                    .setDuration(300L)
                    .setListener(object : NoOpAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // If the fragment is detached during the slide, setupGuide is skipped,
                            // since it calls requireContext and viewLifecycleOwner.
                            if (isAdded) {
                                setupGuide()
                            }
                        }
                    }).start()
        }
    }

    /**
     * Undoes applyScrollBehavior: both views lose the behavior and the list loses its top padding.
     */
    private fun clearScrollBehaviors() {
        (binding?.card2?.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
        (binding?.resultsList?.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
        binding?.resultsList?.let { resultList ->
            resultList.setPadding(0, 0, 0, 0)
        }
    }

    private fun applyScrollBehavior() {
        // One behavior instance is shared by the search card and the list.
        val scrollBehavior = ThematicExtraLayoutScrollingBehavior(requireContext(), null)
        (binding?.card2?.layoutParams as CoordinatorLayout.LayoutParams).behavior = scrollBehavior
        (binding?.resultsList?.layoutParams as CoordinatorLayout.LayoutParams).behavior = scrollBehavior

        // The top padding leaves room above the first row for the search card.
        binding?.resultsList?.let { resultList ->
            resultList.setPadding(0, resources.getDimensionPixelSize(DimenResources.guide_search_padding_top), 0, 0)
        }
    }


    /**
     * Setups the mini guide.
     */
    private fun setupGuide() {
        // Toolbar and adapter both start collapsed on each setup.
        isExpanded = false

        // setup the header with this fragment as its listener
        binding?.guideToolbar?.let {
            // The controller reports thematic changes and next toggles back to this fragment.
            toolbarHolder = GuideToolbarController(it, this).apply {
                setPreviousLabel(getString(StringResources.guide_toolbar_previous_now), isExpanded)
                setToolbarMode(GuideToolbarController.ToolbarMode.THEMATIC_AND_NEXT)
                setNextSelected(isExpanded)
            }
        }

        // Applies the argument thematic straight away, before the full thematic list arrives.
        currentThematic?.let {
            toolbarHolder?.setThematic(it)
            applyThematicLayout(it)
        }

        // setup channel list
        binding?.resultsList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(-1) is true once the list has left its top, so elevation
                // appears while scrolled; with a null thematic, != true counts it as not recently
                // watched.
                toolbarHolder?.setElevationVisible(recyclerView.canScrollVertically(-1) && currentThematic?.isRecentlyWatchedThematic(requireContext()) != true)
            }
        })

        // The adapter gets the starting channel and the collapsed state.
        channelAdapter = GuideChannelAdapter(this, GuideChannelAdapter.ListType.MINI_GUIDE_PROGRAM, currentChannel, isExpanded).apply {
            setProgramSelectionListener(this@MiniGuideFragment)
        }

        binding?.resultsList?.layoutManager = LinearLayoutManager(requireContext())
        binding?.resultsList?.adapter = channelAdapter

        // fetch thematics
        viewModel.getThematics(requireContext()).observe(viewLifecycleOwner) { thematics ->
            toolbarHolder?.setThematics(thematics)

            // A thematic whose id matches the stored setting replaces the argument thematic; if
            // nothing matches and none is set, the first thematic is used.
            viewModel.getSettingString()?.let { settingThematic ->
                thematics.find { it.id == settingThematic }?.also {
                    currentThematic = it
                }
            }

            if (currentThematic == null && thematics.isNotEmpty()) {
                currentThematic = thematics[0]
            }

            currentThematic?.let {
                toolbarHolder?.setThematic(it)
                applyThematicLayout(it)
            }
        }

        // load the channels
        refreshChannels()
    }

    /**
     * Refresh the channels
     */
    private fun refreshChannels() {
        // requireContext and viewLifecycleOwner below need the fragment to be attached.
        if (!isAdded) return

        // The spinner stays until the next delivery reaches onChannelsChanged.
        binding?.progressBar?.makeVisible()

        // remove old observer
        channelsLiveData?.removeObserver(channelsObserver)

        // Only the recently watched thematic uses searchQuery; with no thematic,
        // viewModel.channels is used. Because the old observer was removed, only this LiveData
        // feeds onChannelsChanged.
        channelsLiveData = currentThematic?.let { thematic ->
            // thematic with a search input
            if (thematic.isRecentlyWatchedThematic(requireContext())) {
                viewModel.searchChannels(searchQuery)
            } else {
                viewModel.getThematicChannels(thematic)
            }
        } ?: viewModel.channels

        // Tied to the view lifecycle, so deliveries stop when the view is destroyed.
        channelsLiveData?.observe(viewLifecycleOwner, channelsObserver)
    }

    /**
     * The recently watched thematic is the only one that shows the search card, input and clear
     * image.
     */
    private fun applyThematicLayout(thematic: ChannelThematic) {
        // show or hide the elements of the search input
        if (thematic.isRecentlyWatchedThematic(requireContext())) {
            // add scroll behavior
            applyScrollBehavior()

            binding?.card2?.makeVisible()
            binding?.searchInput?.makeVisible()
            binding?.emptyImage?.makeVisible()
        } else {
            // remove scroll behavior
            clearScrollBehaviors()

            binding?.card2?.makeGone()
            binding?.searchInput?.makeGone()
            binding?.emptyImage?.makeGone()
        }
    }


    /**
     * Called when the channel list has been updated
     */
    private fun onChannelsChanged(channels: List<Channel>) {
        // Hidden on every delivery, including an empty list.
        binding?.progressBar?.makeGone()

        if (channels.isNotEmpty()) {
            binding?.emptyDesc?.makeGone()
        } else {
            // A favorites thematic gets its own empty text; any other thematic, or none, gets the
            // generic one.
            binding?.emptyDesc?.let { view ->
                val isFavorite = currentThematic?.isFavoritesThematic(requireContext()) ?: false
                view.setText(if (isFavorite) getString(StringResources.guide_empty_favorites) else getString(StringResources.guide_empty_channels))
            }
            binding?.emptyDesc?.makeVisible()
        }

        // An empty list is passed on too, which clears the old rows.
        channelAdapter?.setChannels(channels)

        // scroll to item:
        currentChannel?.let {
            // indexOf compares with equals and gives -1 when the channel is missing.
            val position = channels.indexOf(it)
            scrollToChannel(position)
        }
    }

    private fun scrollToChannel(position: Int) {
        val layoutManager = (binding?.resultsList?.layoutManager as? LinearLayoutManager)
        // Position 5 puts row 5 at the very top, while -1 falls back to scrolling to row 0.
        if (position >= 0) layoutManager?.scrollToPositionWithOffset(position, 0)
        else layoutManager?.scrollToPosition(0)
    }
    // endregion

}
