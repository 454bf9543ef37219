/*
 * Callback that a host implements to receive a URL string.
 */
package privacy.ui

interface PrivacyMessageListener {
	fun onMessage(url: String)
}
