package app.activityhelper

import android.content.Context
import app.account.auth.AccountRepository
import app.account3.AccountDataKey
import app.account3.AccountLineType
import app.account3.getAccountValue
import app.glide.StringResources
import app.status.ProviderType
import app.status.toProviderType
import org.slf4j.LoggerFactory
import privacy.model.PrivacySession
import dalrera.privacy.PrivacyDataServiceHolder

private val LOG = LoggerFactory.getLogger("PrivacySessionHelper")

suspend fun AccountRepository.convertActiveAccountToPrivacySession(context: Context): PrivacySession? {

    val accountLines = getAccountLines()

    // Cas 1 NC --> NULL
    val ncLine = accountLines.find { it.operator?.toProviderType() == ProviderType.NC }
    // An account with an NC operator line never gets a privacy session and is not registered.
    if (ncLine != null) {
        return null
    }

    // On cherche en priorité à récupérer le white label
    val whiteLabelContractId = getAccountData()?.getAccountValue(AccountDataKey.WhiteLabelContractId)

    // Si contrat WL pas trouvé, on cherche le siebel id
    val siebelId = getAccountData()?.getAccountValue(AccountDataKey.SiebelId)

    // Si siebelId pas trouvé, on cherche le msisdn (ligne mobile)
    val mobileLine = accountLines.find { it.type == AccountLineType.Mobile }
    val msisdn = mobileLine?.msisdn

    val ottId = getAccountData()?.getAccountValue(AccountDataKey.OttId)

    // Priorité : white label, siebel id, msisdn, puis OTT id
    val identifiant = when {
        // Empty strings are skipped like nulls, falling through to ottId, which may itself be
        // null.
        !whiteLabelContractId.isNullOrEmpty() -> whiteLabelContractId
        !siebelId.isNullOrEmpty() -> siebelId
        !msisdn.isNullOrEmpty() -> msisdn
        else -> ottId
    }

    // Pseudo never uses ottId. With no white-label or siebel id it is the msisdn, which may be
    // null.
    val pseudo = when {
        !whiteLabelContractId.isNullOrEmpty() -> context.getString(StringResources.privacy_pseudo_format, whiteLabelContractId)
        !siebelId.isNullOrEmpty() -> context.getString(StringResources.privacy_pseudo_format, siebelId)
        else -> msisdn
    }

    val privacySession = PrivacySession(
        identifiant ?: "",
        pseudo
    )

    // The session is returned only if the data service accepts its registration. Otherwise the
    // caller gets null.
    return if (PrivacyDataServiceHolder.dataService.hasSession(privacySession)) {
        privacySession
    } else {
        null
    }
}
