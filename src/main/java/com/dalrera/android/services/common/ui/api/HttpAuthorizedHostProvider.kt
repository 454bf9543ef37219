package com.dalrera.android.services.common.ui.api

/**
 * Tells the UI modules which web hosts they may open with the user's authorization.
 */
interface HttpAuthorizedHostProvider
