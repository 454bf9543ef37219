/*
 * Declares the suspending calls for reading and changing options on a line given as Identity2.
 * They cover subscribed options, meta options, offers, products and lookup by SI code. Every call
 * returns an Outcome whose failure side is ApiResult<TviError>, so callers handle one error type
 * across the whole interface.
 */
package app.parc.callback

import app.model.ApiResult
import app.model.Outcome
import app.parc.error.TviCatalog
import app.parc.error.TviError
import app.parc.error.TviOptionDetails
import app.parc.error.TviOtpCheck
import app.parc.error.TviSubscribedOption
import app.parc.line.Identity2
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOptionSiCode

interface TviOptionService
{
	suspend fun getOptions(tviLine: Identity2): Outcome<List<TviSubscribedOption>, ApiResult<TviError>>
	suspend fun getMetaOption(tviLine: Identity2, optionId: String): Outcome<TviOptionDetails, ApiResult<TviError>>
	suspend fun getOffer(tviLine: Identity2): Outcome<TviCatalog, ApiResult<TviError>>
	suspend fun getProduct(tviLine: Identity2): Outcome<TviOtpCheck, ApiResult<TviError>>
	// otpCode may be null, and success carries only Unit.
	suspend fun validateOption(
		tviLine: Identity2,
		metaOptionId: String,
		optionCode: String,
		otpCode: String?) : Outcome<Unit, ApiResult<TviError>>

	suspend fun getMetaOptions(tviLine: Identity2, epgIds: List<String>): Outcome<List<TviMetaOption>, ApiResult<TviError>>
	suspend fun getOptionBySiCode(tviLine: Identity2, siCode: String): Outcome<TviOptionSiCode, ApiResult<TviError>>
}
