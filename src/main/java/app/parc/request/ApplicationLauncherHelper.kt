/*
 * Opens another app and records an analytics event for each launch that starts. launchApp tries
 * three ways in order, stopping at the first that starts an activity: a deep link into the
 * package, the package's launcher activity, then the package's store listing. Each attempt returns
 * false only when no activity matches its intent.
 */
package app.parc.request

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.AnyThread
import com.dalrera.android.services.common.api.data.Event
import app.model.Referrer
import config.ConfigStrings
import config.api.ReportObserver
import org.slf4j.LoggerFactory

private val LOG = LoggerFactory.getLogger("ApplicationLauncherHelper")


public fun stripQuery(actionUri: String?): String? {
    return actionUri?.indexOf('?')?.let {
        if (it < 0) {
            actionUri
        } else {
            actionUri.substring(0, it)
        }
    }
}

@AnyThread
public fun launchApp(context: Context,
                     eventRepository: ReportObserver?,
                     referrer: Referrer?,
                     packageName: String,
                     deepLink: String?): Boolean {
    var res = false
    // An empty deep link counts as absent, so launching goes straight to the launcher intent.
    if (!deepLink.isNullOrEmpty()) {
        res = startAppWithDeepLink(context = context, eventRepository = eventRepository, referrer = referrer, packageName = packageName, deepLink = deepLink)
    }
    if (!res) {
        res = startApp(context = context, eventRepository = eventRepository, referrer = referrer, packageName = packageName)
    }
    if (!res) {
        res = openStoreListing(context =  context, eventRepository = eventRepository, packageName =  packageName)
    }

    return res
}

public fun startApp(context: Context,
                    eventRepository: ReportObserver?,
                    referrer: Referrer?,
                    packageName: String): Boolean {
    // res becomes true only after startActivity and the event both complete; only
    // ActivityNotFoundException is caught, so other exceptions reach the caller.
    var res = false
    // When getLaunchIntentForPackage returns null, a bare intent limited to the package is tried.
    // FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an Activity.
    try {
        (context.packageManager.getLaunchIntentForPackage(/* packageName = */packageName)?: Intent().setPackage(packageName) )
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .also {
                Referrer.attachTo(it, referrer)
            }
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .let {
                context.startActivity(it)
            }
        // Sent only after startActivity returned, so a failed launch records nothing.
        eventRepository?.onEvent(Event.builder()
            .setUserActionType()
            .setKey(context.getString(ConfigStrings.event_key_launch_app))
            .setValue(packageName)
            .build())
        res = true
    } catch (e: ActivityNotFoundException) {
    }
    return res
}

public fun openStoreListing(context: Context,
                            eventRepository: ReportObserver?,
                            packageName: String): Boolean {
    var res = false
    try {
        // The store URI comes from a format string filled with the package name.
        Intent("android.intent.action.VIEW", Uri.parse(context.getString(ConfigStrings.store_app_uri, packageName)))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .let {
                context.startActivity(it)
            }
        eventRepository?.onEvent(Event.builder()
            .setUserActionType()
            .setKey(context.getString(ConfigStrings.event_key_open_store))
            .setValue(packageName)
            .build())
        res = true
    } catch (e: ActivityNotFoundException) {
    }
    return res
}

public fun startAppWithDeepLink(context: Context,
                                eventRepository: ReportObserver?,
                                referrer: Referrer?,
                                packageName: String,
                                deepLink: String): Boolean {
    var res = false
    try {
        (Intent("android.intent.action.VIEW")
            .setPackage(packageName)
            .setData(Uri.parse(deepLink)))
            .also {
                Referrer.attachTo(it, referrer)
            }
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .let { context.startActivity(it) }
        // The event value holds the deep link without its query, while the full link goes into the
        // info field.
        eventRepository?.onEvent(Event.builder()
            .setUserActionType()
            .setKey(context.getString(ConfigStrings.event_key_launch_app))
            .setValue(context.getString(
                ConfigStrings.event_value_deep_link,
                packageName,
                stripQuery(deepLink)))
            .setInfo(deepLink)
            .build())
        res = true
    } catch (e: ActivityNotFoundException) {
    }
    return res
}
