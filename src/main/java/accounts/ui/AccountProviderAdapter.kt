/*
 * Shows a list of login account providers in a RecyclerView and passes row taps to an optional
 * listener. Each row shows the provider's optional name and logo over a background tinted with the
 * provider's colour. setAccountProviders replaces the list, and onBindViewHolder reads from it by
 * position. Each holder keeps the last provider it was bound to, so onClick can report it.
 * Recycling clears a row's click listener and bind sets it again, so only bound rows react to
 * taps.
 */
package accounts.ui

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.account.ui.DrawableIds
import app.account.ui.LayoutIds
import app.account.ui.ViewIds
import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import org.slf4j.LoggerFactory

class AccountProviderAdapter(
    private val mAccountProviderListener: OnProviderClickListener?
) : RecyclerView.Adapter<AccountProviderAdapter.ProviderViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 until a list is set. The list given to
     * setAccountProviders is kept by reference.
     */
    private var accountProviders : List<LoginAccountProvider> = ArrayList()

    interface OnProviderClickListener {
        fun onProviderClick(loginAccountProvider: LoginAccountProvider)
    }

    override fun onViewRecycled(holder: ProviderViewHolder) {
        super.onViewRecycled(holder)
        // Without this, a recycled row that is not yet rebound would still report the provider it
        // last showed.
        holder.unbind()
    }

    fun setAccountProviders(accountProvidersList: List<LoginAccountProvider>) {
        this.accountProviders = accountProvidersList
    }

    override fun getItemCount(): Int {
        return accountProviders.size
    }

    override fun onBindViewHolder(holder: ProviderViewHolder, position: Int) {
        // The position must fall inside accountProviders, otherwise the index access throws.
        holder.bind(accountProviders[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProviderViewHolder {
        return ProviderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutIds.accountProviderItem
                , parent
                , false
            )
        )
    }

    inner class ProviderViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Stays null until the first bind, and onClick ignores taps while it is null.
         */
        private var provider: LoginAccountProvider? = null
        /**
         * Because of the !! operators, the inflated layout must contain both ids, or creating the
         * holder throws NullPointerException.
         */
        private val logo: ImageView = view.findViewById<ImageView>(ViewIds.accountProviderLogo)!!
        private val name: TextView = view.findViewById<TextView>(ViewIds.accountProviderName)!!

        fun unbind() {
            itemView.setOnClickListener(null)
        }

        fun bind(accountProvider: LoginAccountProvider) {
            this.provider = accountProvider

            val nameResId = accountProvider.nameResId
            // A provider without a name clears the text, so a reused row does not keep the
            // previous provider's name. The logo is handled the same way below.
            if (nameResId != null) {
                name.setText(nameResId)
            } else {
                name.text = null
            }

            val logoResId = accountProvider.logoResId
            if (logoResId != null) {
                logo.setImageResource(logoResId)
            } else {
                logo.setImageDrawable(null)
            }

            // Set background, but tint with buttonBackgroundColor
            itemView.setBackgroundResource(DrawableIds.providerItemBackground)

            // mutate() gives this row its own drawable state, so setColor does not recolour other
            // rows sharing the same resource. If the drawable is missing, the background becomes
            // null. If it is not a GradientDrawable, the cast throws ClassCastException.
            ViewCompat.setBackground(
                itemView,
                (ContextCompat.getDrawable(itemView.context, DrawableIds.providerItemBackground)?.mutate() as GradientDrawable?)?.apply {
                    setColor(ContextCompat.getColor(itemView.context, accountProvider.buttonBackgroundColorResId))
                }
            )

            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val provider = this.provider
            // The provider is copied into a local so it can be smart-cast. A tap is forwarded only
            // when both the listener and a bound provider exist.
            if (mAccountProviderListener != null && provider != null) {
                mAccountProviderListener.onProviderClick(provider)
            }
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(AccountProviderAdapter::class.java)
    }
}
