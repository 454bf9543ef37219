/*
 * Checks the string extensions: HTML rendering, where null gives empty text, title-casing of the
 * first letter, and removal of diacritics.
 */
package app.extension

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StringExtensionTest {

    @Test
    fun htmlIsRenderedAndNullGivesEmptyText() {
        assertEquals("Bold text", "<b>Bold</b> text".fromHtmlOrEmpty().toString())
        assertEquals("", (null as String?).fromHtmlOrEmpty().toString())
    }

    @Test
    fun firstLetterIsTitleCasedAndDiacriticsRemoved() {
        assertEquals("Élan", "élan".capitalizeFirst())
        assertEquals("Elan", "Élan".removeDiacritics())
    }
}
