/*
 * Shows the help texts of a string-array resource as alternating key and value TextViews inside
 * the fragment's layout. The array resource id travels in the arguments Bundle built by
 * createArguments. onViewCreated reads it through the overridable readArguments and removes the
 * fragment when the id is 0. Otherwise fillTexts reuses the container's existing children in
 * pairs, then either hides the extra children or inflates new key/value pairs for the remaining
 * texts.
 */
package com.dalrera.android.services.account.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ArrayRes
import androidx.fragment.app.Fragment
import app.account.ui.LayoutIds
import app.account.ui.ViewIds
import org.slf4j.LoggerFactory

open class LoginHelpFragment : Fragment() {

    @ArrayRes
    private var arrayTextRes = 0

    open fun readArguments(arguments: Bundle?) {
        arguments?.let {
            // The key must match the one written by createArguments. A missing key reads as 0,
            // which makes onViewCreated remove this fragment.
            arrayTextRes = it.getInt("lhf_kbi_atr")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragmentLoginHelp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments(arguments)

        // Zero means no array resource was given. The isAdded check is there because
        // parentFragmentManager throws when the fragment is not attached to a manager.
        if (arrayTextRes == 0) {
            if (isAdded) {
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
        } else {
            val contentView = view.findViewById<ViewGroup>(ViewIds.loginHelpLayout)
            // The spread operator passes each array element as a separate vararg text.
            fillTexts(layoutInflater, contentView!!, * resources.getStringArray(arrayTextRes))
        }
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(LoginHelpFragment::class.java)

        /**
         * Both views are appended, so the new key and value always take the last two child
         * indexes.
         */
        private fun addTextViews(inflater: LayoutInflater, container: ViewGroup) {
            val textviewKey = inflater.inflate(LayoutIds.loginHelpKey, container, false) as TextView
            container.addView(textviewKey)

            val textviewValue = inflater.inflate(LayoutIds.loginHelpValue, container, false) as TextView
            container.addView(textviewValue)
        }

        private fun fillTexts(inflater: LayoutInflater, container: ViewGroup, vararg texts: CharSequence?) {
            // Empty or null-led input leaves the container exactly as it was.
            if (texts.isEmpty() || texts[0] == null) return

            val childCount = container.childCount
            val keyTextValueCount = texts.size

            var first = 0

            // Example: with 4 children and 2 texts, indexes 0 and 1 are filled and indexes 2 and 3
            // are set to GONE. With 2 children and 6 texts, indexes 0 and 1 are filled, then two
            // new pairs carry texts 2–3 and 4–5.
            if (childCount - keyTextValueCount >= 0) { // we have more TextView than header/content -> set text and hide excess

                // update current childs.
                while (first < keyTextValueCount - 1) {

                    val key = container.getChildAt(first) as TextView
                    setTextOrHide(key, texts[first])
                    first++

                    val value = container.getChildAt(first) as TextView
                    setTextOrHide(value, texts[first])
                    first++
                }

                // hide childs beyond the number of texts.
                first = keyTextValueCount
                while (first < childCount) {
                    container.getChildAt(first).visibility = View.GONE
                    first++
                }
            }
            else { // we need more ...

                // update current childs.
                while (first < childCount - 1) {

                    val key = container.getChildAt(first) as TextView
                    setTextOrHide(key, texts[first])
                    first++

                    val value = container.getChildAt(first) as TextView
                    setTextOrHide(value, texts[first])
                    first++
                }

                // create and populate additional childs, starting at the current child count
                first = childCount
                while (first < keyTextValueCount - 1) {

                    addTextViews(inflater, container)
                    // This is the child count rather than an index, so the new pair sits at
                    // count-2 and count-1.
                    val lastChildIndex = container.childCount

                    val key = container.getChildAt(lastChildIndex - 2) as TextView
                    setTextOrHide(key, texts[first])

                    val value = container.getChildAt(lastChildIndex - 1) as TextView
                    setTextOrHide(value, texts[first+1])

                    first += 2
                }
            }
        }

        /**
         * A null value only hides the view, so its previous text stays in it.
         */
        private fun setTextOrHide(text: TextView, value: CharSequence?) {
            if (value != null) {
                text.text = value
                text.visibility = View.VISIBLE
            }
            else {
                text.visibility = View.GONE
            }
        }

        /**
         * Create the arguments to instantiate a [LoginHelpFragment] for *help message*.
         *
         * @param title   - the title
         * @param helpContent - help content that should be a string array resource.
         */
        fun createArguments(title: String, @ArrayRes helpContent: Int): Bundle {
            // The title is stored alongside the array id, but readArguments here reads only the
            // array key.
            return Bundle().apply {
                putInt("lhf_kbi_atr",helpContent)
                putString("title", title)
            }
        }
    }
}
