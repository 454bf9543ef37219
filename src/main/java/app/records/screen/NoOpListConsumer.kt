/*
 * Accepts a list of screen actions and discards it without effect.
 */
package app.records.screen

import app.deeplink2.ScreenAction

class NoOpListConsumer : (List<ScreenAction>) -> Unit {
    override fun invoke(actions: List<ScreenAction>) {
        // No operation
    }
}
