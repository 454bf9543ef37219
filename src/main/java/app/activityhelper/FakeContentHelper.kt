/*
 * Builds placeholder contents through ContentFactory, passing fake_1 up to fake_<nbItems>.
 */
package app.activityhelper

import app.extension.ContentFactory
import com.dalrera.android.tv.gen8.model.Content

object FakeContentHelper {

    fun createFakeContents(nbItems: Int): List<Content> {
        val list = ArrayList<Content>()
        // Zero or negative nbItems yields an empty list.
        for (n in 1..nbItems) {
            list.add(ContentFactory.createContent("fake_${n}", ""))
        }
        return list
    }


}
