/*
 * Callback fired when an action is taken on a piece of content.
 */
package content

import com.dalrera.android.tv.gen8.model.Content

interface ContentActionListener {
    fun onContentAction(content: Content)
}
