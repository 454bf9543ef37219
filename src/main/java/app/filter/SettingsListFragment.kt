/*
 * Shows the settings entries held by the activity-scoped SettingsViewModel as a vertical list
 * inside a full-screen bottom sheet. onAttach picks up the parent fragment as a SettingListener,
 * onViewCreated hands that listener and the view model to a SettingsAdapter, and LiveData updates
 * refill the adapter for as long as the view exists. The view binding lives only between
 * onCreateView and onDestroyView, and the listener is cleared again in onDetach.
 */
package app.filter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.activityhelper.ActivityHelper
import content.SettingListener
import app.glide.ResStyles
import app.sheet.FullscreenBottomSheet
import app.viewbinding.DialogContentBinding
import org.slf4j.LoggerFactory
import settings.SettingsViewModel

class SettingsListFragment : FullscreenBottomSheet() {
    companion object {
        private val LOG = LoggerFactory.getLogger(SettingsListFragment::class.java)
    }

    private var _binding: DialogContentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so every fragment of the same activity that uses this factory gets
     * the same instance and the same entries.
     */
    private val viewModel by activityViewModels<SettingsViewModel> { SettingsViewModel.getFactory() }
    private var settingsListener: SettingListener? = null

    private lateinit var adapter: SettingsAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? SettingListener)?.let { settingsListener = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, ResStyles.dialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DialogContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding stops the fragment from keeping a destroyed view hierarchy alive.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        settingsListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityHelper.hideSystemBars(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // Uses whatever listener onAttach captured, which the fragment lifecycle has already run
        // by this point.
        adapter = SettingsAdapter(settingsListener, this, viewModel)
        binding.recyclerView.adapter = adapter

        // Observe the LiveData and update the adapter when data changes
        viewModel.getSettingEntries().observe(viewLifecycleOwner) { entries ->
            entries?.let {
                // Null emissions are skipped, and each non-null list replaces the adapter's data,
                // followed by a full redraw.
                adapter.setSettingEntries(it)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
