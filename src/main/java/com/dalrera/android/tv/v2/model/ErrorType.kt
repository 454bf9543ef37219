/*
 * Plain enum that sorts errors into three kinds, with no extra data.
 */
package com.dalrera.android.tv.v2.model

enum class ErrorType {
    FATAL,
    NON_FATAL,
    STAT
}
