/*
 * Types a code into the fragment's OTP field on a background thread, adding one character every
 * 200 ms and posting each prefix to the UI thread.
 */
package app.tvi.dialog

class SlowTextTyper(private val str: String, private val fragment: OtpVerificationFragment) : Thread() {

    override fun run() {
        val sb = StringBuffer()
        val charArray = str.toCharArray()
        for (c in charArray) {
            sb.append(c)
            // Skipped when the fragment has lost its activity.
            fragment.activity?.runOnUiThread {
                val otpInput = fragment.getOtpInput()
                otpInput?.setText(sb.toString())
            }
            try {
                // M A R K: nice timed animation
                sleep(200)
            } catch (e: Exception) {
            }
        }
    }
}
