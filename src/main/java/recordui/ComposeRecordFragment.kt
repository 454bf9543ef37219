/*
 * Hosts RecordDoublePaneScreen inside a fragment: onCreateView returns a new ComposeView whose
 * content is that screen, so the screen's layout and state live in Compose rather than in the
 * fragment.
 */
package recordui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import org.slf4j.LoggerFactory

class ComposeRecordFragment : Fragment() {

    companion object {
        private val LOG = LoggerFactory.getLogger(ComposeRecordFragment::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                RecordDoublePaneScreen()
            }
        }
    }
}
