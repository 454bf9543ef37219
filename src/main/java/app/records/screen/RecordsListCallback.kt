/*
 * Forwards each list of screen actions to the wrapped callback unchanged.
 */
package app.records.screen

import app.deeplink2.ScreenAction

internal class RecordsListCallback(private val callback: (List<ScreenAction>) -> Unit) :
    (List<ScreenAction>) -> Unit {
    override fun invoke(items: List<ScreenAction>) = callback(items)
}
