/*
 * Groups four Android drawable resource ids from privacy.R as defaults, each replaceable through
 * constructor arguments or copy.
 */
package privacy.ui

import privacy.R

data class PrivacyDrawables(
        val close: Int = R.drawable.privacy_ic_close_res,
        val expand: Int = R.drawable.privacy_ic_caret_down_res,
        val collapse: Int = R.drawable.privacy_ic_caret_up_res,
        val link: Int = R.drawable.privacy_ic_external_link_res
)
