/*
 * Subclasses app.login.ProspectFragment to inflate its own prospect layout and forward two button
 * clicks to the inherited listener. The already-subscribed button calls onPrimaryAction, and the
 * subscribe button calls onSecondaryAction.
 */
package ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.welvelia.android.normeren.R
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ProspectFragment : app.login.ProspectFragment() {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ProspectFragment::class.java)

        private fun onAlreadySubscribedClick(fragment: ProspectFragment, it: View?) {
            // With no listener set, the click is dropped.
            fragment.listener?.onPrimaryAction()
        }

        private fun onSubscribeClick(fragment: ProspectFragment, it: View?) {
            fragment.listener?.onSecondaryAction()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.normeren_prospect_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The nullable lookup with ?. leaves a missing button unwired instead of throwing.
        view.findViewById<Button?>(R.id.prospect_already_subscribed)?.setOnClickListener { it: View? ->
            Companion.onAlreadySubscribedClick(
                this, it
            )
        }
        view.findViewById<Button?>(R.id.prospect_subscribe)?.setOnClickListener { it: View? ->
            Companion.onSubscribeClick(
                this, it
            )
        }
    }
}
