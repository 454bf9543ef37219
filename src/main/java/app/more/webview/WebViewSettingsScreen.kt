/*
 * Builds two full-screen pages, legal mentions and licenses, registers them as navigation routes
 * and adds NavController helpers to open them. Each public screen passes a localized title and a
 * page key to one private screen. That screen stacks a top bar with a back action above
 * WebViewSettings, inside the app theme. The route strings used for registration and for
 * navigation must stay identical, or navigation will not find the destination.
 */
package app.more.webview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.extension.navigateIfNotCurrent
import app.glide.StringResources
import app.webview.WebViewSettings
import moreapps.Gen8ApplicationTheme
import ui.common.topBarWithNavigation

@Composable
fun LegalWebViewScreen(onBackClick: () -> Unit) {
    // The page key is passed unchanged to WebViewSettings as its content argument.
    WebViewSettingsScreen(stringResource(StringResources.legal_title), "mentions", onBackClick)
}

@Composable
fun LicensesWebViewScreen(onBackClick: () -> Unit) {
    WebViewSettingsScreen(stringResource(StringResources.licenses_title), "licenses", onBackClick)
}

/**
 * Main display function of the [WebViewSettings].
 *
 * @param [page] Settings type
 * @param [title] Settings title
 */
@Composable
private fun WebViewSettingsScreen(title: String, page: String, onBackClick: () -> Unit) {
    Gen8ApplicationTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // statusBarsPadding keeps the top bar below the system status bar.
            topBarWithNavigation(title, onBackClick, modifier = Modifier.statusBarsPadding())
            WebViewSettings(content = page)
        }
    }
}

fun NavGraphBuilder.legalScreen(onBackClick: () -> Unit) {
    // This route must match the string used in navigateToLegal.
    composable(route = "more_legal") { LegalWebViewScreen(onBackClick) }
}

fun NavGraphBuilder.licensesScreen(onBackClick: () -> Unit) {
    // This route must match the string used in navigateToLicenses.
    composable(route = "more_licenses") { LicensesWebViewScreen(onBackClick) }
}

fun NavController.navigateToLegal() {
    navigateIfNotCurrent("more_legal")
}

fun NavController.navigateToLicenses() {
    navigateIfNotCurrent("more_licenses")
}
