package com.dalrera.android.services.authent.ws.asc

/**
 * Answer of the password-rules service; nothing in the app reads it yet.
 */
class PasswordRulesResponseIxreVo
