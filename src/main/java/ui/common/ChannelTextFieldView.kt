/*
 * Renders a single-line filled text field for filtering channels that keeps no state of its own:
 * the shown text comes from value, and each edit goes to onValueChange. A clear icon appears only
 * while the text is non-empty and just calls onCloseIconClick, so the caller must empty the text
 * itself. The keyboard's search action only hides the soft keyboard.
 */
package ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import app.glide.StringResources

import ui.theme.Gen8Sizes

/**
 * The opt-in covers the experimental keyboard controller and Material 3 text field APIs used
 * below.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun ChannelTextFieldView(
    modifier: Modifier = Modifier.fillMaxWidth(),
    value: String,
    shape: Shape = TextFieldDefaults.filledShape,
    onValueChange: (String) -> Unit,
    onCloseIconClick: () -> Unit,
) {
    // This can be null when no software keyboard controller is available, hence the safe call in
    // onSearch.
    val keyboardController = LocalSoftwareKeyboardController.current
    // The shared label lambda is passed as the placeholder rather than as a label, so the hint
    // shows only while the field is empty and does not float above the text.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = MaterialTheme.typography.labelLarge,
        placeholder = ChannelTextFieldSingletons.labelLambda,
        leadingIcon = null,
        trailingIcon = {
            // Clear button shown only while there is text
            if (value.isNotEmpty()) {
                // Because clickable comes before size, the whole 48.dp box is the tap target,
                // while the inner padding only shrinks the drawn glyph.
                Icon(
                    Icons.Outlined.Clear,
                    contentDescription = stringResource(StringResources.clearTextDescription),
                    modifier =
                        Modifier
                            .clickable(onClick = onCloseIconClick)
                            .size(48.dp)
                            .padding(Gen8Sizes.instance.paddingXs),
                    tint = MaterialTheme.colorScheme.tertiary,
                )
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions =
            KeyboardActions(
                onSearch = {
                    keyboardController?.hide()
                },
            ),
        singleLine = true,
        shape = shape,
        colors =
            TextFieldDefaults.colors(
                focusedTextColor = MaterialTheme.colorScheme.onBackground,
                unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
            ),
    )
}
