/*
 * Shows a full-screen dialog that asks for a score from 0 to 10 and an optional free-text comment,
 * then reports the answer to a listener. NpsScreenDialog keeps the chosen score and the comment in
 * remembered state. NpsScreenScale draws the score cells and sends a tapped index back through its
 * callback; that callback writes the state, and the new value then recomposes both the scale and
 * the submit button. A system dismiss request and the close icon both call onDismiss, and submit
 * calls onAction with the score and the comment's text. Colors, sizes, shapes and text styles all
 * come from NpsTheme.
 */
package nps

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ui.buttons.NpsStrings
import ui.buttons.buttonAllElevation

/**
 * The dialog never hides itself: it stays on screen while this composable is composed, so the
 * caller must stop composing it after onDismiss or onAction. A null or blank subject selects the
 * generic title.
 */
@Composable
fun NpsScreenDialog(
    modifier: Modifier = Modifier,
    npsScreenActionListener: NpsDialogActionListener,
    subject: String? = null,
) {

    // Null means no score has been chosen yet, and it keeps submit disabled. The state is
    // remembered only while the dialog is composed, so a dialog composed again starts empty.
    val selectedScale: MutableState<Int?> = remember { mutableStateOf(null) }
    // TextFieldValue also carries the cursor and selection so typing keeps its position across
    // recompositions; only its text is sent on submit.
    val comment: MutableState<TextFieldValue> = remember { mutableStateOf(TextFieldValue()) }

    // Turning off the platform default width lets the content span the whole window, which the
    // Surface's fillMaxSize depends on.
    Dialog(
        onDismissRequest = {
            npsScreenActionListener.onDismiss()
        },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        )
    ) {
        Surface(
            modifier = modifier.fillMaxSize(),
            color = NpsTheme.colorScheme.getBackground(),
        ) {
            // Vertical scrolling keeps every part reachable when the content is taller than the
            // window.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                // The header row is at least 50dp tall even when the icon and title are smaller,
                // and it centres both vertically.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 50.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Icon tints itself with LocalContentColor by default, so providing it here
                    // applies the theme's close-icon color without passing a tint.
                    CompositionLocalProvider(LocalContentColor provides NpsTheme.colorScheme.getScreenCloseIcon()) {
                        IconButton(
                            onClick = {
                                npsScreenActionListener.onDismiss()
                            },
                            modifier = Modifier.size(NpsTheme.dimensions.getDialogCloseButtonSize()),
                            content = {
                                Icon(
                                    Icons.Default.Close,
                                    null
                                )
                            },
                        )
                    }
                    // Null, empty and whitespace-only subjects all take the plain title; e.g. a
                    // subject of "  " does not produce the subject variant. Otherwise the subject
                    // is passed as the format argument of npsTitleWithSubject.
                    val title = if (subject.isNullOrBlank()) {
                        stringResource(NpsStrings.npsTitle)
                    } else {
                        stringResource(NpsStrings.npsTitleWithSubject, subject)
                    }
                    Text(
                        text = title,
                        color = NpsTheme.colorScheme.getOnBackground(),
                        style = NpsTheme.typography.screenTitle,
                    )
                }
                // Separates the header from the question and scale area.
                Divider(color = NpsTheme.colorScheme.getScreenDivider())
                // spacedBy inserts the theme's vertical spacing between each direct child: the
                // question, the scale block, the divider, the label and the text field.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(NpsTheme.dimensions.getScreenHorizontalMargin()),
                    verticalArrangement = Arrangement.spacedBy(NpsTheme.dimensions.getScreenVerticalSpacing()),
                ) {
                    Text(
                        text = stringResource(NpsStrings.npsQuestion),
                        color = NpsTheme.colorScheme.getOnBackground(),
                        style = NpsTheme.typography.screenIntro,
                    )
                    // Wrapping the scale and its three labels in their own Column keeps the outer
                    // spacedBy gap from appearing between them, so the labels sit directly under
                    // the cells.
                    Column {
                        // The scale gets the current value and writes the tapped index back.
                        // Tapping another cell replaces the choice, and tapping the same cell sets
                        // the same value, so a score can be changed but not cleared.
                        NpsScreenScale(selectedScale.value) {
                            selectedScale.value = it
                        }
                        // The labels set no color of their own, so they take this provided
                        // LocalContentColor unless the screenDescription style supplies one.
                        CompositionLocalProvider(
                            LocalContentColor provides NpsTheme.colorScheme.getScreenDescription(),
                            content = {
                                Row(
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    // The weights 0.3, 0.4 and 0.3 split the row; on a 300dp row
                                    // that is 90dp, 120dp and 90dp. This puts the start-aligned
                                    // label under the low scores, the centred label in the middle
                                    // and the end-aligned label under the high scores.
                                    Text(
                                        text = stringResource(NpsStrings.npsScaleNotLikely),
                                        modifier = Modifier.weight(0.3f),
                                        textAlign = TextAlign.Start,
                                        style = NpsTheme.typography.screenDescription,
                                    )
                                    Text(
                                        text = stringResource(NpsStrings.npsScaleNeutral),
                                        modifier = Modifier.weight(0.4f),
                                        textAlign = TextAlign.Center,
                                        style = NpsTheme.typography.screenDescription,
                                    )
                                    Text(
                                        text = stringResource(NpsStrings.npsScaleVeryLikely),
                                        modifier = Modifier.weight(0.3f),
                                        textAlign = TextAlign.End,
                                        style = NpsTheme.typography.screenDescription,
                                    )
                                }
                            },
                        )
                    }
                    // Separates the scoring part from the comment part.
                    Divider(color = NpsTheme.colorScheme.getScreenDivider())
                    Text(
                        text = stringResource(NpsStrings.npsCommentLabel),
                        color = NpsTheme.colorScheme.getOnBackground(),
                        style = NpsTheme.typography.screenText,
                    )
                    // An edit that would push the text past 5000 characters is dropped whole
                    // rather than cut down. For example, pasting 200 characters into a
                    // 4900-character comment leaves the field as it was. The text, placeholder and
                    // container colors are the same focused or not; only the border changes with
                    // focus.
                    OutlinedTextField(
                        value = comment.value,
                        onValueChange = {
                            // Input longer than 5000 characters is ignored
                            if (it.text.length <= 5000) comment.value = it
                        },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = {
                            Text(text = stringResource(NpsStrings.npsCommentPlaceholder))
                        },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = NpsTheme.colorScheme.getScreenTextFieldContent(),
                            unfocusedTextColor = NpsTheme.colorScheme.getScreenTextFieldContent(),
                            focusedPlaceholderColor = NpsTheme.colorScheme.getScreenTextFieldPlaceholder(),
                            unfocusedPlaceholderColor = NpsTheme.colorScheme.getScreenTextFieldPlaceholder(),
                            focusedContainerColor = NpsTheme.colorScheme.getScreenTextFieldBackground(),
                            unfocusedContainerColor = NpsTheme.colorScheme.getScreenTextFieldBackground(),
                            focusedBorderColor = NpsTheme.colorScheme.getScreenTextFieldOutline(),
                            unfocusedBorderColor = NpsTheme.colorScheme.getScreenTextFieldUnfocusedOutline(),
                        )
                    )
                }
                Spacer(modifier = Modifier.weight(1F))
                // onAction is the only call submit makes, with the score and the comment text sent
                // unchanged even if nothing was typed. The let skips the call while no score is
                // set, matching enabled, which becomes true on the first tap because reading
                // selectedScale.value here subscribes the button to it.
                Button(
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxWidth()
                        .defaultMinSize(
                            minWidth = NpsTheme.dimensions.getButtonMinWidth(),
                            minHeight = NpsTheme.dimensions.getButtonMinHeight(),
                        ),
                    onClick = {
                        selectedScale.value?.let { scale ->
                            npsScreenActionListener.onAction(
                                scale,
                                comment.value.text
                            )
                        }
                    },
                    enabled = selectedScale.value != null,
                    shape = NpsTheme.shapes.button,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = NpsTheme.colorScheme.getButtonContainer(),
                        contentColor = NpsTheme.colorScheme.getButtonContent(),
                        disabledContainerColor = NpsTheme.colorScheme.getButtonDisabledContainer(),
                        disabledContentColor = NpsTheme.colorScheme.getButtonDisabledContent(),
                    ),
                    elevation = buttonAllElevation(NpsTheme.dimensions.getButtonElevation()),
                    contentPadding = PaddingValues(
                        horizontal = NpsTheme.dimensions.getButtonInnerHorizontalPadding(),
                        vertical = NpsTheme.dimensions.getButtonInnerVerticalPadding(),
                    ),
                ) {
                    // The button's label is its only content, laid out inside the theme's inner
                    // padding.
                    Text(stringResource(NpsStrings.npsSubmit))
                }
            }
        }
    }
}

/**
 * Keeps no state of its own: it highlights the cell whose index equals selectedScale, or none when
 * it is null, and reports taps through onSelect. The parent must feed the reported value back in
 * for the highlight to move.
 */
@Composable
fun NpsScreenScale(selectedScale: Int?, onSelect: (Int) -> Unit) {
    // With weight(1F) on every cell and 1dp between neighbours, the eleven cells share the row
    // width minus 10dp of gaps equally. Each cell is also at least 36dp tall.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(1.dp),
    ) {
        // One cell per score from 0 to 10
        repeat(11) { index ->
            Box(
                modifier = Modifier
                    .weight(1F)
                    .heightIn(min = 36.dp)
                    .background(
                        color = if (selectedScale != null
                            && selectedScale == index
                        ) NpsTheme.colorScheme.getScreenNoteItemContainerSelected() else NpsTheme.colorScheme.getScreenNoteItemContainerDefault(),
                    )
                    .clickable {
                        // The index passed up is the same number the cell shows, so the reported
                        // score ranges from 0 to 10.
                        onSelect(index)
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The number is centred in its cell, and its color is set by copying the theme
                // style so it can change with selection.
                Text(
                    text = index.toString(),
                    modifier = Modifier,
                    textAlign = TextAlign.Center,
                    style = NpsTheme.typography.screenNoteButton.let {
                        // Uses the same test as the cell background, so the selected cell pairs
                        // the selected container with the selected text color, and every other
                        // cell uses the default pair.
                        if (selectedScale != null
                            && selectedScale == index
                        ) it.copy(color = NpsTheme.colorScheme.getScreenNoteItemTextSelected()) else it.copy(color = NpsTheme.colorScheme.getScreenNoteItemTextDefault(),)
                    },
                )
            }
        }
    }
}
