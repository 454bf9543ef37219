/*
 * Shows a theme picker screen with three radio rows: light (code 1), dark (code 2) and the code in
 * ThemeViewModel.systemOption. ThemeScreen gets the current code from ThemeViewModel.selectedTheme
 * and passes it to ThemeRadioButtonComponent. When a row is tapped, the screen calls applyTheme
 * with the context and logs an analytics action. A screen-view event is tracked when the screen
 * enters composition. Two navigation extensions register the screen and navigate to it under the
 * shared route "more_theme".
 */
package theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import app.extension.navigateIfNotCurrent
import app.glide.StringResources
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import components.Gen8RadioButton

private val logger: Logger = LoggerFactory.getLogger("ThemeScreen")

@Composable
fun ThemeRadioButtonComponent(
    selectedOption: Int,
    onOptionSelected: (Int) -> Unit
) {
    // Each pair holds a theme code and its label, and the first element is what onOptionSelected
    // receives.
    val options = listOf(
        Pair(1, stringResource(StringResources.theme_option_light)),
        Pair(2, stringResource(StringResources.theme_option_dark)),
        Pair(ThemeViewModel.systemOption, stringResource(StringResources.theme_option_system)),
    )

    // Any code other than 1 or 2 falls back to the third row, so an input of 0 or 7 marks the
    // system row as selected.
    val selected = when (selectedOption) {
        1 -> options[0]
        2 -> options[1]
        else -> options[2]
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Gen8Sizes.instance.paddingS)
    ) {
        // Pair equality compares both code and label, and selected is taken from this same list,
        // so a row matches only when it is that exact entry.
        options.forEach { option ->
            val isSelected = option == selected
            // The whole row is selectable, and the radio button sends the same callback, so
            // tapping either reports option.first.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = isSelected,
                        onClick = { onOptionSelected(option.first) }
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Gen8RadioButton(
                    selected = isSelected,
                    onClick = { onOptionSelected(option.first) }
                )
                Text(
                    text = option.second,
                    modifier = Modifier.padding(start = 4.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

@Composable
fun ThemeScreen(onBackClick: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model is reused across recompositions.
    val themeViewModel: ThemeViewModel = viewModel()
    val context = LocalContext.current

    // With a Unit key, the effect runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackScreen(
            context.getString(StringResources.event_view_more_theme)
        )
    }

    Column(modifier = Modifier) {
        topBarWithNavigation(
            stringResource(StringResources.more_theme_title),
            onBackClick,
            modifier = Modifier.statusBarsPadding()
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Gen8Sizes.instance.paddingS,
                    vertical = 4.dp
                )
        ) {
            Text(
                text = stringResource(StringResources.theme_description),
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium
            )
            
            // The theme is applied first and the choice is logged afterwards, using the code the
            // row reported.
            ThemeRadioButtonComponent(
                selectedOption = themeViewModel.selectedTheme,
                onOptionSelected = { option ->
                    themeViewModel.applyTheme(context, option)
                    AnalyticsTracker.trackUserAction(
                        context.getString(StringResources.event_user_action_dark_mode),
                        when (option) {
                            // This mapping matches the fallback above: any code other than 1 or 2
                            // is logged as the system value.
                            1 -> context.getString(StringResources.dark_mode_value_light)
                            2 -> context.getString(StringResources.dark_mode_value_dark)
                            else -> context.getString(StringResources.dark_mode_value_system)
                        }
                    )
                }
            )
        }
    }
}

// Navigation extension
fun NavController.navigateToTheme() {
    // This route string must match the one registered in themeScreen, or navigation finds no
    // destination.
    navigateIfNotCurrent("more_theme")
}

fun NavGraphBuilder.themeScreen(onBackClick: () -> Unit) {
    composable("more_theme") {
        ThemeScreen(onBackClick = onBackClick)
    }
}
