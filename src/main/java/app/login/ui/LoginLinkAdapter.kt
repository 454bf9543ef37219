/*
 * Shows login links in a RecyclerView, one TextView row per link, and passes a tap on a row to the
 * optional listener. Binding sets the row's text from the link's string resource and installs the
 * click handler. Recycling clears that handler so an idle row holds no link or listener.
 */
package app.login.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.ui.LayoutIds
import app.account.ui.ViewIds
import app.account.ui2.LoginLinkListener
import com.dalrera.android.services.account.ui.model.LoginAccountProvider.LoginLink
import org.slf4j.LoggerFactory

internal class LoginLinkAdapter(
    loginLinkList: List<LoginLink>?,
    private val loginLinkListener: LoginLinkListener?
) : RecyclerView.Adapter<LoginLinkAdapter.LoginLinkViewHolder>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(LoginLinkAdapter::class.java)
    }

    /**
     * A new list copied from the argument, so later changes to the caller's list don't alter the
     * rows; null gives zero rows.
     */
    private val loginLinks = loginLinkList?.toMutableList() ?: mutableListOf()

    override fun onViewRecycled(holder: LoginLinkViewHolder) {
        holder.linkText.setOnClickListener(null)
    }

    override fun getItemCount(): Int = loginLinks.size

    override fun onBindViewHolder(holder: LoginLinkViewHolder, position: Int) {
        holder.bind(loginLinks[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginLinkViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.loginLinkItem, parent, false)
        return LoginLinkViewHolder(view)
    }

    inner class LoginLinkViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Throws at holder creation if the inflated layout lacks this id, rather than failing
         * later during bind.
         */
        val linkText: TextView = itemView.findViewById<TextView>(ViewIds.loginLinkItem)!!
        fun bind(loginLink: LoginLink) {
            linkText.setText(loginLink.linkRes)
            linkText.setOnClickListener {
                loginLinkListener?.onLoginLinkSelected(loginLink)
            }
        }
    }
}
