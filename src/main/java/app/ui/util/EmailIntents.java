/*
 * Opens the system chooser to compose an email with an optional subject, body and default
 * recipient. Both public entry points pass the message/rfc822 type and funnel into
 * launchEmailIntent. They differ only in whether it builds a SEND intent typed with that MIME
 * value or a SENDTO intent with a bare mailto: URI. The boolean result tells the caller whether an
 * activity could be started.
 */
package app.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public class EmailIntents {

private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(EmailIntents.class);

private static boolean launchSend(@NonNull final Context context,
@Nullable final String subject, @Nullable final String text,
@NonNull final String mime, @StringRes final int chooserTitle,
@StringRes final int defaultRecipient) {
return launchEmailIntent(context, subject, text, mime, chooserTitle, defaultRecipient, false);
}

private static boolean launchSendTo(@NonNull final Context context,
@Nullable final String subject, @Nullable final String text,
@NonNull final String mime, @StringRes final int chooserTitle,
@StringRes final int defaultRecipient) {
return launchEmailIntent(context, subject, text, mime, chooserTitle, defaultRecipient, true);
}

private static boolean launchEmailIntent(@NonNull final Context context,
@Nullable final String subject, @Nullable final String text,
@NonNull final String mime, @StringRes final int chooserTitle,
@StringRes final int defaultRecipient, final boolean sendTo) {
try {
Intent intent;
// In the SENDTO path the mime value is not set on the intent; it is only used below to decide how
// to treat the body text.
if (sendTo) {
intent = new Intent(Intent.ACTION_SENDTO);
intent.setData(Uri.parse("mailto:"));
} else {
intent = new Intent(Intent.ACTION_SEND);
intent.setType(mime);
}
intent.putExtra(Intent.EXTRA_SUBJECT, subject);
// Only a text/html mime turns the body into styled text via Html.fromHtml; both public callers
// pass message/rfc822, so they send the plain string.
intent.putExtra(Intent.EXTRA_TEXT, "text/html".equals(mime) && text != null ? Html.fromHtml(text) : text);
// A zero resource id means no default recipient, so EXTRA_EMAIL is left unset.
if (defaultRecipient != 0) {
intent.putExtra(Intent.EXTRA_EMAIL, new String[] {context.getString(defaultRecipient)});
}

Intent chooser = Intent.createChooser(intent, context.getText(chooserTitle));
// NEW_TASK allows the chooser to start from a context that is not an activity.
chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
context.startActivity(chooser);
return true;
} catch (ActivityNotFoundException ex) {
return false;
}
}

public static boolean sendEmail(@NonNull final Context context,
@Nullable final String subject, @Nullable final String text,
@StringRes final int chooserTitle, @StringRes final int defaultRecipient) {
return launchSend(context, subject, text, "message/rfc822", chooserTitle, defaultRecipient);
}

public static boolean sendEmailTo(@NonNull final Context context,
@Nullable final String subject, @Nullable final String text,
@StringRes final int chooserTitle, @StringRes final int defaultRecipient) {
return launchSendTo(context, subject, text, "message/rfc822", chooserTitle, defaultRecipient);
}

}
