package com.dalrera.android.services.core.adapter.sfr

import com.dalrera.android.services.common.ui.api.HttpAuthorizedHostProvider

/**
 * The web hosts of the operator that the alert screens may open.
 */
class SFRAuthorizedHost : HttpAuthorizedHostProvider
