/*
 * Wraps a plain string as a UiText.StringValue.
 */
package privacy.ui

fun String.uiText(): UiText.StringValue = UiText.StringValue(this)
