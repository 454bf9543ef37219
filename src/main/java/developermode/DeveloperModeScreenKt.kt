/*
 * Builds a Compose developer-mode settings screen that lists config items from
 * DeveloperModeViewModel as dropdowns, text fields, section titles and action buttons. The list
 * comes from getServiceConfigs(context) inside the LazyColumn. Each dropdown pick or text edit
 * sends the new value to setDeveloperModeStringConfig and sets a shared hasChanges flag. Once that
 * flag is true, a system back press opens a confirmation dialog whose OK button recreates the
 * activity. Two navigation helpers register and open the screen under the same route string.
 */
package developermode

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import app.devmode.DeveloperModeItem
import app.dialog.reset.BaseDialog
import app.extension.navigateIfNotCurrent
import app.glide.StringResources
import components.Gen8Button
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes

/**
 * Passes only item.id to onClick, so the caller maps each button id to an action.
 */
@Composable
fun DeveloperModeButtonView(
    item: DeveloperModeItem.DeveloperModeButton,
    onClick: (id: String) -> Unit,
) {
    Gen8Button(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        onClick = { onClick(item.id) },
        text = item.buttonLabel
    )
}

@Composable
fun DeveloperModeEditTextView(
    item: DeveloperModeItem.DeveloperModeEditText,
    onValueChange: (id: String, newValue: String) -> Unit
) {
    // remember has no key, so the field keeps its own text across recompositions and reads
    // item.config only on first composition. The screen also writes edits into item.config, so a
    // row built again from that same item object starts from the edited text.
    var text by remember {
        mutableStateOf(item.config)
    }
    // Each keystroke updates local state first and then reports the id and the full current text,
    // so the caller receives every intermediate value, not just the final one.
    OutlinedTextField(
        value = text,
        onValueChange = {
            text = it
            onValueChange(item.id, it)
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Gen8Sizes.paddingXs),
        textStyle = MaterialTheme.typography.bodySmall,
        label = {
            Text(
                text = item.label,
                style = MaterialTheme.typography.labelMedium
            )
        },
        singleLine = true
    )
}

@Composable
fun DeveloperModeScreen(onBackClick: () -> Unit) {
    // The factory supplies the view model's constructor arguments, so the no-argument viewModel()
    // overload would not be enough here.
    val vm: DeveloperModeViewModel = viewModel(factory = DeveloperModeViewModel.factory)
    val context = LocalContext.current
    // Set to true by any dropdown or text edit. Nothing in this screen sets it back to false, so
    // once the user edits a value, back presses stay intercepted.
    var hasChanges by remember {
        mutableStateOf(false)
    }
    var showApplyConfirmDialog by remember {
        mutableStateOf(false)
    }

    // Keyed on Unit, so the analytics event is logged once each time the screen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.logEvent(context.getString(StringResources.viewMoreDevModeEvent))
    }

    // BackHandler is registered only after an edit; before that, system back uses the default
    // navigation. The top bar's icon calls onBackClick directly and never shows the dialog.
    if (hasChanges) {
        BackHandler {
            showApplyConfirmDialog = true
        }
    }

    Column {
        topBarWithNavigation(
            title = stringResource(StringResources.developerModeTitle),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding()
        )
        Divider()

        LazyColumn(
            modifier = Modifier.padding(horizontal = Gen8Sizes.paddingS),
            contentPadding = PaddingValues(vertical = Gen8Sizes.paddingXs)
        ) {
            // Fetched in the list content block, so the item list is rebuilt each time that block
            // runs. Nothing caches it in the view model's state here.
            val itemList = vm.getServiceConfigs(context)

            // contentType is null for every row, so rows of different kinds are not grouped for
            // composition reuse.
            items(
                count = itemList.size,
                contentType = { null }
            ) { index ->
                when (val item = itemList[index]) {
                    is DeveloperModeItem.DeveloperModeDropDown -> {
                        // Marks the screen as changed and forwards the chosen option. The selected
                        // value lives only in the dropdown's remembered state and the view model.
                        DeveloperModeToggleView(
                            item = item,
                            onClick = { id, newConfig ->
                                hasChanges = true
                                vm.setDeveloperModeStringConfig(id, newConfig)
                            }
                        )
                    }

                    is DeveloperModeItem.DeveloperModeTitle -> {
                        // A divider goes above every title except one in the first position. For
                        // example, titles at index 0 and 5 give a single divider, above index 5.
                        if (index > 0) {
                            Divider(
                                modifier = Modifier.padding(
                                    top = 24.dp,
                                    bottom = Gen8Sizes.paddingS
                                )
                            )
                        }
                        DeveloperModeTitleView(item = item)
                    }

                    is DeveloperModeItem.DeveloperModeButton -> {
                        // Only the ids "reset_button" and "apply_button" trigger an action. Any
                        // other button id falls through the when and does nothing.
                        DeveloperModeButtonView(
                            item = item,
                            onClick = {
                                when (it) {
                                    "reset_button" -> vm.relaunchWithDeveloperMode(context)
                                    "apply_button" -> vm.recreateActivity(context)
                                }
                            }
                        )
                    }

                    is DeveloperModeItem.DeveloperModeEditText -> DeveloperModeEditTextView(
                        item = item,
                        onValueChange = { id, newConfig ->
                            hasChanges = true
                            item.config = newConfig
                            vm.setDeveloperModeStringConfig(id, newConfig)
                        }
                    )

                    else -> {
                        // DO Nothing
                    }
                }
            }
        }
    }

    // Dismissing only hides the dialog. OK recreates the activity and does not clear
    // showApplyConfirmDialog itself.
    if (showApplyConfirmDialog) {
        BaseDialog(
            title = stringResource(StringResources.developerModeTitle),
            message = stringResource(StringResources.developerModeApplyDescription),
            onDismiss = { showApplyConfirmDialog = false },
            primaryButtonLabel = stringResource(android.R.string.ok),
            onPrimaryButtonClick = {
                vm.recreateActivity(context)
            }
        )
    }
}


/**
 * The subtitle is optional. When it is present, it is drawn under the title with a 4dp gap.
 */
@Composable
fun DeveloperModeTitleView(item: DeveloperModeItem.DeveloperModeTitle) {
    Column(
        modifier = Modifier.padding(
            bottom = Gen8Sizes.paddingS
        )
    ) {
        Text(
            text = item.title,
            style = MaterialTheme.typography.labelLarge
        )
        if (item.subtitle != null) {
            Text(
                text = item.subtitle,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

@Composable
fun DeveloperModeToggleView(
    item: DeveloperModeItem.DeveloperModeDropDown,
    onClick: (id: String, newValue: String) -> Unit,
) {
    // isExpanded controls whether the menu is open. defaultValue holds the option shown in the
    // field, starting from item.config.
    var isExpanded by remember { mutableStateOf(false) }
    var defaultValue by remember {
        mutableStateOf(item.config)
    }
    // The lambda's argument is ignored, so each expand request flips the current state.
    ExposedDropdownMenuBox(
        expanded = isExpanded,
        onExpandedChange = {
            isExpanded = !isExpanded
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
    ) {
        // readOnly with a no-op onValueChange means only a menu pick can change the value.
        // menuAnchor positions the menu against this field.
        OutlinedTextField(
            value = defaultValue,
            onValueChange = {},
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyMedium,
            label = {
                Text(
                    text = item.label,
                    style = MaterialTheme.typography.labelMedium
                )
            },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = isExpanded) },
        )

        ExposedDropdownMenu(
            expanded = isExpanded,
            onDismissRequest = { isExpanded = false },
            Modifier.fillMaxWidth()
        ) {
            val options = item.availableConfigs
            // Adds one menu entry per available option, so an empty list gives an empty menu. A
            // click stores the option, closes the menu and then reports it, so the value passed
            // equals the option.
            options.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = option,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    },
                    onClick = {
                        defaultValue = option
                        isExpanded = false
                        onClick(item.id, defaultValue)
                    },
                )
            }
        }
    }
}

/**
 * Registers the screen under "more_developer_mode". This string must match the one in
 * navigateToDeveloperMode.
 */
fun NavGraphBuilder.developerModeScreen(onBackClick: () -> Unit) {
    composable(route = "more_developer_mode") {
        DeveloperModeScreen(onBackClick)
    }
}

/**
 * Uses the same route string that developerModeScreen registers.
 */
fun NavController.navigateToDeveloperMode() {
    navigateIfNotCurrent("more_developer_mode")
}
