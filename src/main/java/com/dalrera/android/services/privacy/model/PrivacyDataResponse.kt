package com.dalrera.android.services.privacy.model

import privacy.model.PrivacyConsentConfig

/** The privacy service's answer for a step of the consent flow. */
typealias PrivacyDataResponse = PrivacyConsentConfig
