/*
 * Shows a help screen inside a fragment. onCreateView builds a ComposeView and gives it the shared
 * screenContent lambda from HelpComposableSingletons, so the theme and the screen both come from
 * that object.
 */
package help2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import org.slf4j.LoggerFactory

class HelpCastFragment : Fragment() {

    companion object {
        private val logger = LoggerFactory.getLogger(HelpCastFragment::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = ComposeView(requireContext())
        view.setContent(
            HelpComposableSingletons.screenContent
        )
        return view
    }

}
