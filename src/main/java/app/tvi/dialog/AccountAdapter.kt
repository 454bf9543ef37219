/*
 * Shows one card per account line, marks the selected line with an end drawable, and reports card
 * clicks, along with the shared AccountData, to a listener. Each holder remembers the line it is
 * bound to. Its click handler is attached in bind and removed when the view is recycled. The
 * listener is read when a click happens, so it can be set or replaced at any time.
 */
package app.tvi.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine
import com.google.android.material.card.MaterialCardView
import app.extension.getDeviceLabel
import app.glide.Drawables
import app.glide.Ids
import app.glide.LayoutResources

class AccountAdapter(
    private val accountData: AccountData,
    private val accountLines: List<AccountLine>,
    private val selectedAccountLine: AccountLine?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(AccountAdapter::class.java)
    }

    /* Listener */

    private var clickListener: OnAccountLineClickListener? = null

    fun setClickListener(listener: OnAccountLineClickListener?) {
        clickListener = listener
    }

    /* RecyclerView.Adapter<RecyclerView.ViewHolder> methods */

    override fun getItemCount(): Int {
        return accountLines.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates AccountViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AccountViewHolder).bind(accountLines[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutResources.accountLineItem, parent, false)
        return AccountViewHolder(view)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Removing the card's click handler keeps a recycled card from reporting clicks until it
        // is bound again.
        super.onViewRecycled(holder)
        (holder as AccountViewHolder).unbind()
    }

    /* ViewHolder */

    private inner class AccountViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        private val title: TextView = itemView.findViewById(Ids.accountLineTitle)
        private val card: MaterialCardView = itemView.findViewById(Ids.accountLineCard)
        private var accountLine: AccountLine? = null

        fun bind(accountLine: AccountLine) {
            this.accountLine = accountLine
            title.text = accountLine.getDeviceLabel(itemView.context, accountData)
            title.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (selectedAccountLine == accountLine) Drawables.selectedAccountLine
                else 0,
                0
            )
            // Only the card, not the whole item view, reacts to clicks, and the holder itself
            // handles them.
            card.setOnClickListener(this)
        }

        fun unbind() {
            card.setOnClickListener(null)
        }

        override fun onClick(view: View?) {
            val accountLine = this.accountLine
            // Clicks before the first bind, or with no listener set, are ignored.
            if (accountLine != null) {
                clickListener?.onAccountLineClick(accountData, accountLine)
            }
        }
    }


    /* Listener interface */

    interface OnAccountLineClickListener {
        fun onAccountLineClick(accountData: AccountData, accountLine: AccountLine)
    }
}
