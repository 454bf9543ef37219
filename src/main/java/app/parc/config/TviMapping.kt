/*
 * Turns catalog, option, price, SI-code and subscription response objects into the Tvi model
 * types, mostly via pure extension functions with no shared state. Catalog data goes top-down:
 * catalog to categories, to subcategories, to meta options, to option choices and their prices. At
 * each level an item with missing required fields becomes null and is dropped by mapNotNull, and a
 * parent whose children all vanish is dropped as well, so no empty branch reaches the caller. The
 * allowAdultContent flag is passed unchanged down to toMetaOption, where isDisplayable decides.
 * Picture URLs go through normalizeUrl on most paths.
 */
package app.parc.config

import app.catalog.CatalogCategoryIxreVo
import app.catalog.CatalogSurCategoryIxreVo
import app.catalog.CatalogIxreVo
import app.catalog.CheckUrlResponseIxreVo
import app.catalog.GetOptionsResponseIxreVo
import app.catalog.OptionChannelIxreVo
import app.catalog.OptionImpactIxreVo
import app.catalog.OptionPriceIxreVo
import app.catalog.OptionIxreVo
import app.catalog.ParcOptionIxreVo
import app.catalog.ParcResponseIxreVo
import app.catalog.SiCodeContentIxreVo

import app.parc.error.TviCatalog
import app.parc.error.TviCategory
import app.parc.error.TviChannel
import app.parc.error.TviOtpCheck
import app.parc.error.TviSubscribedOption

import com.dalrera.android.tv.tvi.model.TviImpact
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.tvi.model.TviOptionSiCode
import com.dalrera.android.tv.tvi.model.TviPrice
import com.dalrera.android.tv.tvi.model.TviSiCodeContent
import com.dalrera.android.tv.tvi.model.TviSubCategory

/**
 * Returns null when hasCodeAndSurCategories fails or when every sur-category is dropped. The later
 * !! calls assume that check already ruled out a null code and a null surCategories.
 */
internal fun CatalogIxreVo.toCategory(allowAdultContent: Boolean): TviCatalog? {
    if (!this.hasCodeAndSurCategories()) {
        return null
    }

    // A sur-category with no displayable subcategory maps to null and is filtered out here.
    val categories = this.surCategories!!.mapNotNull { it.toCategoryGroup(allowAdultContent) }
    if (categories.isEmpty()) {
        return null
    }

    return TviCatalog(
        code = this.code!!,
        categories = categories
    )
}

/**
 * Same pruning pattern one level down. The label falls back to the code when absent, so a group
 * with code "SPORT" and no label gets the label "SPORT".
 */
internal fun CatalogSurCategoryIxreVo.toCategoryGroup(allowAdultContent: Boolean): TviCategory? {
    if (!this.hasCodeAndCategories()) {
        return null
    }

    val categories = this.categories!!.mapNotNull { it.toSubCategory(allowAdultContent) }
    if (categories.isEmpty()) {
        return null
    }

    return TviCategory(
        code = this.code!!,
        label = this.label ?: this.code,
        subCategories = categories,
        adultContent = this.adultContent,
        picUrl = this.picUrl.normalizeUrl()
    )
}

/**
 * Returns null if no option survives toMetaOption, for example when every option fails
 * isDisplayable with allowAdultContent false.
 */
internal fun CatalogCategoryIxreVo.toSubCategory(allowAdultContent: Boolean): TviSubCategory? {
    if (!this.hasCodeAndOptions()) {
        return null
    }

    val options = this.options!!.mapNotNull { option -> option.toMetaOption(allowAdultContent) }
    if (options.isEmpty()) {
        return null
    }

    return TviSubCategory(
        code = this.code!!,
        label = this.label ?: this.code,
        metaOptions = options,
        adultContent = this.adultContent,
        picUrl = this.picUrl.normalizeUrl()
    )
}

/**
 * Copies the secured flag into isSecured and the line into msisdn, with no validation.
 */
@Suppress("unused")
internal fun CheckUrlResponseIxreVo.toPair(): TviOtpCheck {
    return TviOtpCheck(
        isSecured = this.secured,
        msisdn = this.line
    )
}

/**
 * Missing name, channel number or EPG id become empty strings. The logo URL is passed through
 * without normalizeUrl.
 */
@Suppress("unused")
internal fun OptionChannelIxreVo.toImage(): TviChannel {
    return TviChannel(
        name = this.name ?: "",
        zappingNumber = this.channelNumber ?: "",
        epgId = this.epgId ?: "",
        logoUrl = this.logoUrl
    )
}

/**
 * Only the types "DETACHEMENT" and "RATTACHEMENT" produce an impact; any other type, or an
 * incomplete one, yields null and is dropped by callers.
 */
internal fun OptionImpactIxreVo.toImpact(): TviImpact? {
    if (!this.isComplete) {
        return null
    }

    return when (this.type) {
        "DETACHEMENT" -> TviImpact.AutoTerminate(
            code = this.code!!,
            label = this.label!!
        )

        "RATTACHEMENT" -> TviImpact.AutoSubscribe(
            code = this.code!!,
            label = this.label!!
        )

        else -> null
    }
}

/**
 * The first temporary discount that has both a value and a duration wins, and the first permanent
 * discount that has a value wins. For RECURRENT price 10 with discounts [TEMPORARY 5 for 3,
 * PERMANENT 8], the result is Recurrent(10, 5, 3, 8). Without a temporary discount the duration is
 * 0. PONCTUAL and IMMEDIATE ignore the permanent discount, and an unknown frequency returns null.
 */
internal fun OptionPriceIxreVo.toPrice(): TviPrice? {
    if (!this.isComplete) {
        return null
    }

    val temporaryDiscount = this.discounts?.firstOrNull {
        it.value != null && it.type == "TEMPORARY_DISCOUNT" && it.duration != null
    }

    val permanentDiscount = this.discounts?.firstOrNull {
        it.value != null && it.type == "PERMANENT_DISCOUNT"
    }

    return when (this.frequency) {
        "PONCTUAL" -> TviPrice.Ponctual(
            price = this.value!!,
            discountedPrice = temporaryDiscount?.value
        )

        "IMMEDIATE" -> TviPrice.Immediate(
            price = this.value!!,
            discountedPrice = temporaryDiscount?.value
        )

        "RECURRENT" -> TviPrice.Recurrent(
            price = this.value!!,
            temporaryDiscountedPrice = temporaryDiscount?.value,
            temporaryDiscountedPriceDurationInMonth = temporaryDiscount?.duration ?: 0,
            permanentDiscountedPrice = permanentDiscount?.value
        )

        else -> null
    }
}

/**
 * Builds the purchasable variants either from optionChoices or, when that list is null, from a
 * single code and price.
 */
internal fun OptionIxreVo.toMetaOption(allowAdultContent: Boolean): TviMetaOption? {
    if (!this.isDisplayable(allowAdultContent)) {
        return null
    }

    val options = mutableListOf<TviOption>()

    val optionChoices = this.optionChoices
    if (optionChoices != null) {
        // Incomplete choices are skipped, and so are choices whose price maps to null (unknown
        // frequency), through continue.
        for (choice in optionChoices.filter { it.isComplete }) {
            val price = choice.price!!.toPrice() ?: continue
            val commitmentDuration = choice.commitmentDuration
            // A commitment duration that is null or 0 counts as no commitment. Adult content is
            // taken from the parent option, not from the choice.
            options.add(
                if (commitmentDuration != null && commitmentDuration != 0) {
                    TviOption.WithCommitment(
                        code = choice.code!!,
                        label = choice.label!!,
                        price = price,
                        commitmentDuration = commitmentDuration,
                        adultContent = this.adultContent ?: false
                    )
                } else {
                    TviOption.NoCommitment(
                        code = choice.code!!,
                        label = choice.label!!,
                        price = price,
                        adultContent = this.adultContent ?: false
                    )
                }
            )
        }
    } else {
        // Only the first code is used; an empty or null list leaves the option without variants.
        val singleCode = this.codes?.let {
            if (it.isNotEmpty()) {
                it[0]
            } else {
                null
            }
        }

        val singlePrice = this.price?.toPrice()

        // The fallback variant always gets the fixed label "Sans engagement" and no commitment.
        if (singleCode != null && singlePrice != null) {
            options.add(
                TviOption.NoCommitment(
                    code = singleCode,
                    label = "Sans engagement",
                    price = singlePrice,
                    adultContent = this.adultContent ?: false
                )
            )
        }
    }

    // With no usable variant the option is dropped, which can in turn prune its subcategory.
    if (options.isEmpty()) {
        return null
    }

    // Characteristics keep the non-null ones among the four, in order. Impacts with an
    // unrecognized type are dropped, and null booleans default to false.
    return TviMetaOption(
        id = this.id!!,
        name = this.name!!,
        description = this.description!!,
        smallPicUrl = this.smallPicUrl.normalizeUrl(),
        backgroundPicUrl = this.backgroundPicUrl.normalizeUrl(),
        cgvUrl = this.urlCgv,
        characteristics = listOfNotNull(
            this.characteristic1,
            this.characteristic2,
            this.characteristic3,
            this.characteristic4
        ),
        retainable = this.retainable ?: false,
        options = options,
        impacts = this.impacts?.mapNotNull { it.toImpact() } ?: emptyList(),
        forceToCheckout = this.forceToCheckout ?: false,
        adultContent = this.adultContent ?: false
    )
}

/**
 * siCode, title and toActivate are required. The other fields may stay null, and the URLs are not
 * normalized here.
 */
internal fun SiCodeContentIxreVo.toSiCodeContent(): TviSiCodeContent? {
    if (this.siCode == null || this.title == null || this.toActivate == null) {
        return null
    }
    return TviSiCodeContent(
        siCode = this.siCode,
        title = this.title,
        description = this.description,
        logoUrl = this.logoUrl,
        image169url = this.image169url,
        toActivate = this.toActivate,
        activationUrl = this.activationUrl,
        activationQRCode = this.activationQRCode
    )
}

/**
 * distinct removes duplicate meta options based on TviMetaOption equality. Missing bouquets give
 * an empty list rather than null.
 */
internal fun GetOptionsResponseIxreVo.toOptionSiCode(allowAdultContent: Boolean): TviOptionSiCode {
    return TviOptionSiCode(
        metaOptions = this.bouquets?.mapNotNull {
            it.toMetaOption(allowAdultContent)
        }?.distinct() ?: emptyList(),
        siCodeContent = this.siCodeContent?.toSiCodeContent()
    )
}

/**
 * Flattens pillars and their options in order into one list, skipping null lists and options
 * without code or name.
 */
internal fun ParcResponseIxreVo.toSubscriptions(): List<TviSubscribedOption> {
    val subscriptions = mutableListOf<TviSubscribedOption>()

    this.pillars?.forEach { parcPillar ->
        parcPillar.options?.forEach { parcOption ->
            parcOption.toSubscription()?.let {
                subscriptions.add(it)
            }
        }
    }

    return subscriptions
}

/**
 * smallPicUrl falls back to picUrl before normalization.
 */
internal fun ParcOptionIxreVo.toSubscription(): TviSubscribedOption? {
    if (!this.hasCodeAndName()) {
        return null
    }

    // A null status or activation status is read as "", so it maps to OTHER or NA, just like any
    // unknown value.
    return TviSubscribedOption(
        code = this.code!!,
        name = this.name!!,
        smallPicUrl = (this.smallPicUrl ?: this.picUrl).normalizeUrl(),
        status = when (this.status ?: "") {
            "SOUSCRIPTION_EN_COURS" -> TviSubscribedOption.SubscriptionStatus.SUBSCRIPTION_IN_PROGRESS
            "RESILIATION_EN_COURS" -> TviSubscribedOption.SubscriptionStatus.TERMINATION_IN_PROGRESS
            else -> TviSubscribedOption.SubscriptionStatus.OTHER
        },
        activationUrl = this.activationUrl,
        activationStatus = when (this.activationStatus ?: "") {
            "TO_BE_ACTIVATED" -> TviSubscribedOption.ActivationStatus.TO_BE_ACTIVATED
            "ACTIVATED" -> TviSubscribedOption.ActivationStatus.ACTIVATED
            else -> TviSubscribedOption.ActivationStatus.NA
        }
    )
}

// Protocol-relative URLs ("//host/...") are turned into https URLs
internal fun String?.normalizeUrl(): String? {
    // Null input returns null at once through the elvis return.
    var url = this ?: return null
    if (url.startsWith("//")) {
        url = "https:$url"
    }
    return url
}
