package com.dalrera.android.services.authent.ws.asc

/**
 * Body of the password change; nothing in the app sends one yet.
 */
class ChangePasswordRequest
