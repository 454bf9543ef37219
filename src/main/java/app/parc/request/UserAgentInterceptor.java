/*
 * Builds one User-Agent string when the interceptor is constructed. The string comes from the app
 * name, the installed package's version name, package name and version code, and the OS release.
 * The interceptor then stamps that string on each request that passes through the OkHttp chain, so
 * a version change shows up only in a new instance.
 */
package app.parc.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import app.account.extensions.PackageManagerKtKt;

import config.AppConfig;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAgentInterceptor implements Interceptor {
  private static final Logger logger = LoggerFactory.getLogger(UserAgentInterceptor.class);

  private final String userAgent;

  public UserAgentInterceptor(@NonNull Context context, @NonNull String appName) {
    userAgent = buildUserAgent(context, appName);
  }

  @NonNull
  private String buildUserAgent(@NonNull Context context, @NonNull String appName) {
    String osVersion = Uri.encode(Build.VERSION.RELEASE);

    PackageInfo packageInfo = findPackageInfo(context);

    // When the package lookup fails, the version falls back to "1.0". A package whose versionName
    // is null keeps null and skips the trimming below.
    String appVersion = packageInfo != null ? packageInfo.versionName : "1.0";
    if (appVersion != null) {
      // Keep only the part of the version name before the first space and underscore.
      try {
        // For example, "2.3.1 beta_7" becomes "2.3.1" after the space split and stays so after the
        // underscore split. A name with neither character is unchanged.
        appVersion = appVersion.split(" ")[0];
        appVersion = appVersion.split("_")[0];
      } catch (PatternSyntaxException e) {
      }
    }

    String appPackage = packageInfo != null ? packageInfo.packageName : "com.example.android";
    long appVersionCode = packageInfo != null ? PackageInfoCompat.getLongVersionCode(packageInfo) : 0L;

    // The format resource receives six arguments in this order, formatted with the root locale so
    // the version code's digits are not localized.
    return String.format(
        Locale.ROOT,
        context.getString(AppConfig.user_agent_format),
        appName,
        appVersion,
        appPackage,
        appVersionCode,
        osVersion,
        "4.10.0");
  }

  @Nullable
  private PackageInfo findPackageInfo(@NonNull Context context) {
    try {
      return PackageManagerKtKt.getPackageInfoCompat(context.getApplicationContext().getPackageManager(),
          context.getApplicationContext().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // A missing package yields null, which sends the version name, package name and version code
      // above to their fallbacks.
      return null;
    }
  }

  @NonNull
  @Override
  public Response intercept(@NonNull Chain chain) throws IOException {
    Request request = chain.request();
    // header() replaces any User-Agent the request already carries. An empty string leaves the
    // request untouched.
    if (!TextUtils.isEmpty(userAgent)) {
      return chain.proceed(request.newBuilder().header("User-Agent", userAgent).build());
    }
    return chain.proceed(request);
  }
}
