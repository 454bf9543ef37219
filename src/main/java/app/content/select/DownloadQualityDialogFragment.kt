/*
 * A bottom sheet that lists download qualities for one MediaStream and reports the user's choice
 * to its parent fragment. The stream and the quality list come from the Bundle built by
 * newArguments and are read in onViewCreated, before the title and adapter use them. A selection
 * sets dismissed and goes to the parent's listener. If the fragment detaches without a selection,
 * the parent receives onDismiss instead. Once the view exists, the parent can push a new list
 * through updateQualities.
 */
package app.content.select

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.extensions.getSerializableCompat
import app.download.DownloadMediaQuality
import app.download.DownloadMediaQualityList
import app.sheet.FullscreenBottomSheet
import app.viewbinding.DownloadQualityDialogBinding
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory

class DownloadQualityDialogFragment : FullscreenBottomSheet() {

    companion object {
        private val LOG = LoggerFactory.getLogger(DownloadQualityDialogFragment::class.java)
        internal const val KEY_BURY_MEDIA_STREAM = "bks_dmqf_media_stream"
        internal const val KEY_BURY_DOWNLOAD_MEDIA_QUALITIES = "bks_dmqf_download_media_qualities"

        /**
         * Returns only the arguments Bundle. The caller must set it on a fragment instance.
         */
        fun newArguments(mediaStream: MediaStream, downloadMediaQualities: DownloadMediaQualityList) : Bundle {
            return Bundle().apply {
                putSerializable(KEY_BURY_MEDIA_STREAM, mediaStream)
                putSerializable(KEY_BURY_DOWNLOAD_MEDIA_QUALITIES, downloadMediaQualities)
            }
        }
    }

    private var binding: DownloadQualityDialogBinding? = null
    /**
     * Throws between onDestroyView and the next onCreateView, because binding is null during that
     * time.
     */
    private val requireBinding: DownloadQualityDialogBinding get() = binding!!

    private lateinit var mediaStream: MediaStream
    private lateinit var downloadMediaQualities: DownloadMediaQualityList
    /**
     * Stays null until onViewCreated, so updateQualities calls made before then change nothing.
     */
    private var adapter: DownloadQualityAdapter? = null

    private fun readArguments() {
        arguments?.let {
            if (it.containsKey(KEY_BURY_MEDIA_STREAM)) {
                // The !! throws if the lookup yields null. A missing key leaves the lateinit field
                // unset, and it then throws when onViewCreated reads it.
                mediaStream = it.getSerializableCompat(KEY_BURY_MEDIA_STREAM, MediaStream::class.java)!!
            }
            if (it.containsKey(KEY_BURY_DOWNLOAD_MEDIA_QUALITIES)) {
                downloadMediaQualities = it.getSerializableCompat(KEY_BURY_DOWNLOAD_MEDIA_QUALITIES, DownloadMediaQualityList::class.java)!!
            }
        }
    }

    fun updateQualities(downloadMediaQualities: DownloadMediaQualityList) {
        adapter?.setDownloadQualities(downloadMediaQualities)
    }

    private var listener: DownloadQualityListener? = null
    /**
     * Set only when a quality is chosen, so that onDetach can skip onDismiss for a sheet that
     * closed through a selection.
     */
    private var dismissed = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? DownloadQualityListener)?.let {
            listener = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DownloadQualityDialogBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        if (!dismissed) {
            // Relies on mediaStream having been set by readArguments in onViewCreated.
            listener?.onDismiss(mediaStream)
        }
        // Dropped so the parent is no longer referenced once this fragment is detached.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the title and adapter lines, because both read the lateinit fields it
        // sets.
        readArguments()
        requireBinding.downloadQualityTitle.text = mediaStream.mediaContent?.title

        requireBinding.downloadQualityList.layoutManager = LinearLayoutManager(requireContext())
        adapter = DownloadQualityAdapter(
            object : DownloadQualityListener {
                override fun onQualitySelected(
                    mediaStream: MediaStream,
                    downloadQuality: DownloadMediaQuality
                ) {
                    // Marked before forwarding, so the onDetach that follows sends no onDismiss
                    // for this choice.
                    dismissed = true
                    listener?.onQualitySelected(mediaStream, downloadQuality)
                }
            },
            mediaStream
        )
        requireBinding.downloadQualityList.adapter = adapter
        adapter?.setDownloadQualities(downloadMediaQualities)
    }
}
