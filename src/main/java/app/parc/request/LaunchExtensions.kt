package app.parc.request

import android.content.Context
import android.content.Intent

/**
 * Whether this context runs in the application's main process.
 */
fun Context.isMainProcess(): Boolean = ProcessUtils.isMainProcess(this)

/**
 * Whether the intent carries the flag set by [IntentFlags.setIpaFlag].
 */
fun Intent.isIpaFlagSet(): Boolean = IntentFlags.isIpaFlagSet(this)
