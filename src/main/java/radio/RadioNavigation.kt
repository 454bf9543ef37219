/*
 * Wires the radio list into Compose navigation: one route per section name, with an optional
 * radioId query argument, and a screen that starts the view model and selects that radio once.
 * navigateToRadios builds the same route string that addRadioRoute registers, so the two must
 * change together.
 */
package radio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.extension.navigateIfNotCurrent
import app.glide.StringResources
import ui.common.topBarWithNavigation

/**
 * The radios of a section: "radios_{from}", optionally with the radio to play first.
 */
fun NavGraphBuilder.addRadioRoute(from: String, windowSizeClass: WindowSizeClass, onBackClick: () -> Unit) {
    // With from = "home", the pattern is "radios_home?radioId={radioId}"; "radios_home" alone
    // matches it too, because the argument is nullable with a null default.
    composable(
        route = "radios_$from?radioId={radioId}",
        arguments = listOf(navArgument("radioId") {
            type = NavType.StringType
            nullable = true
            defaultValue = null
        })
    ) { backStackEntry ->
        RadioScreen(
            radioId = backStackEntry.arguments?.getString("radioId"),
            onBackClick = onBackClick
        )
    }
}

/**
 * Leaves out the query part when no radio is given, so the screen opens without selecting one.
 */
fun NavController.navigateToRadios(from: String, radioId: String? = null) {
    if (radioId != null) {
        navigateIfNotCurrent("radios_$from?radioId=$radioId")
    } else {
        navigateIfNotCurrent("radios_$from")
    }
}

fun NavController.navigateToRadio(from: String, radioId: String) = navigateToRadios(from, radioId)

@Composable
fun RadioScreen(
    radioId: String?,
    onBackClick: () -> Unit,
    viewModel: RadioViewModel = viewModel(factory = RadioViewModel.factory)
) {
    // Keyed on Unit, the block runs once while the screen stays in composition. initialize comes
    // first, then the requested radio is selected with togglePause = false, unlike the list clicks
    // below, which use the default.
    LaunchedEffect(Unit) {
        viewModel.initialize()
        radioId?.let { viewModel.onSelectRadio(it, togglePause = false) }
    }
    val state by viewModel.radioItems.collectAsState()
    Column {
        topBarWithNavigation(stringResource(StringResources.radioRailTitle), onBackClick)
        // Any state other than RadioListState.Data shows an empty list.
        val radios = (state as? RadioListState.Data)?.radios ?: emptyList()
        LazyColumn {
            items(radios) { radio ->
                Text(
                    text = radio.name,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { viewModel.onSelectRadio(radio.id) }
                        .padding(16.dp)
                )
            }
        }
    }
}
