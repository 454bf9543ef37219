package app.activityhelper

import android.text.TextUtils
import org.slf4j.LoggerFactory

object SmsCodeExtractor {

    private val LOG = LoggerFactory.getLogger(SmsCodeExtractor::class.java)


    /**
     * Pour un message de type SMS reçu, extraction du code
     * situé entre les deux chaînes passées en paramètre
     */
    fun extractBetween(
        sms: String,
        startIndex: String,
        endIndex: String
    ): String? {
        try {
            val replyCodeStartIndex = sms.indexOf(startIndex)
            // If endIndex is absent, this is -1 and substring throws. The catch then returns null.
            val replyCodeEndIndex = sms.indexOf(endIndex, replyCodeStartIndex + startIndex.length)
            // A missing startIndex returns null without extracting anything.
            if (replyCodeStartIndex != -1) {
                val tmpReply = sms.substring(replyCodeStartIndex + startIndex.length, replyCodeEndIndex)
                /* Un code minimum à 6 chiffres est exigé
                 * pour éviter une confusion avec une date (ex : 15/08) */
                if (tmpReply.length >= 6 && TextUtils.isDigitsOnly(tmpReply)) {
                    return tmpReply
                }
            }
        } catch (ignored: Exception) {

        }
        return null
    }
}
