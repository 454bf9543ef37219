/*
 * Enum of two error kinds, BAD_LOGIN and OTHER.
 */
package com.dalrera.android.services.authent.ws.asc

enum class AscErrorType {
    BAD_LOGIN,
    OTHER
}
