/*
 * Shows account logins as suggestions whose list narrows as the user types. The constructor copies
 * the given accounts into `items`, a private list that stays whole, while the inherited
 * ArrayAdapter list holds only what is shown. `performFiltering` picks matches from `items`.
 * `publishResults` then clears and refills the shown list. Each row, and the text that a picked
 * suggestion produces, is the login followed by the brand name read from the account's string
 * resource.
 */
package app.login

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import app.glide.Ids
import app.glide.LayoutResources
import auth.account.AccountRepository
import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import java.util.Locale
import org.slf4j.LoggerFactory

class AccountLoginAdapter(
    context: Context,
    textViewResourceId: Int,
    accountProviders: List<AccountRepository.ExtendedLogin<LoginAccountProvider>>
) : ArrayAdapter<AccountRepository.ExtendedLogin<LoginAccountProvider>>(context, textViewResourceId, accountProviders.toMutableList()) {

    companion object {

        private val LOG = LoggerFactory.getLogger(AccountLoginAdapter::class.java)
    }

    /**
     * Kept apart from the adapter's own list because `publishResults` calls `clear()` on that
     * list. Filtering always starts from this full copy, so matches removed by an earlier query
     * come back when the query gets shorter.
     */
    private val items = ArrayList<AccountRepository.ExtendedLogin<LoginAccountProvider>>(accountProviders.size)

    init {
        items.addAll(accountProviders)
    }

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    private val filter = object : Filter() {

        @Suppress("UNCHECKED_CAST")
        override fun convertResultToString(resultValue: Any?): CharSequence {
            // Gives the text put into the input when a suggestion is chosen, in the same "login
            // brand" format that `getView` shows.
            return (resultValue as AccountRepository.ExtendedLogin<LoginAccountProvider>).let {
                "${it.login} ${context.getString(it.accountInfo.brandResId)}"
            }

        }

        // With a null constraint the results stay empty with count 0, so `publishResults` leaves
        // the list empty. Otherwise the match is a case-insensitive substring test on the login
        // only; for example, "ANN" matches the login "joanna", because "joanna" contains "ann".
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val res = FilterResults()

            if (null != constraint) {
                val values: ArrayList<AccountRepository.ExtendedLogin<LoginAccountProvider>> = ArrayList()

                items.forEach { holder ->
                    val tmp = holder.login.lowercase(Locale.getDefault())
                    if (tmp.contains(constraint.toString().lowercase(Locale.getDefault()))) {
                        values.add(holder)
                    }
                }
                res.values = values
                res.count = values.size
            }
            return res
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            clear()

            // Null results or zero matches leave the list cleared, so no suggestions are shown.
            if (null != results && results.count > 0) {
                addAll(results.values as java.util.ArrayList<AccountRepository.ExtendedLogin<LoginAccountProvider>>)
            }

            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is passed in and inflates a new one only when it is not.
        // The label text is set every time, so a recycled row never keeps an old login.
        val tmpView = convertView ?: inflater.inflate(app.glide.LayoutResources.account_login_item, parent, false)

        getItem(position)?.let { item ->
            tmpView.findViewById<TextView>(app.glide.Ids.account_login_label)?.let { text ->
                text.text = "${item.login} ${context.getString(item.accountInfo.brandResId)}"
            }
        }

        return tmpView
    }
}
