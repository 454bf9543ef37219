package nps

import androidx.compose.ui.graphics.Color

/** Light survey colors; every color not given keeps the default. */
fun lightColors(
    background: Color = Color.White,
    onBackground: Color = Color(0xFF1A1A1A),
    dialogHeaderTint: Color = Color.Unspecified,
    dialogCloseIcon: Color = Color(0xFF1A1A1A),
    buttonContainer: Color = Color(0xFF1A1A1A),
    buttonDisabledContainer: Color = Color(0xFFCCCCCC),
    buttonContent: Color = Color.White,
    buttonDisabledContent: Color = Color(0xFF666666),
    screenCloseIcon: Color = Color(0xFF1A1A1A),
    screenNoteItemContainerDefault: Color = Color(0xFFE6E6E6),
    screenNoteItemContainerSelected: Color = Color(0xFF1A1A1A),
    screenNoteItemTextDefault: Color = Color(0xFF1A1A1A),
    screenNoteItemTextSelected: Color = Color.White,
    screenDescription: Color = Color(0xFF666666),
    screenDivider: Color = Color(0xFFCCCCCC),
    screenTextFieldBackground: Color = Color.White,
    screenTextFieldPlaceholder: Color = Color(0xFF999999),
    screenTextFieldContent: Color = Color(0xFF1A1A1A),
    screenTextFieldOutline: Color = Color(0xFF1A1A1A),
    screenTextFieldUnfocusedOutline: Color = Color(0xFFCCCCCC),
): NpsColors = NpsColors(
    background, onBackground, dialogHeaderTint, dialogCloseIcon, buttonContainer, buttonDisabledContainer,
    buttonContent, buttonDisabledContent, screenCloseIcon, screenNoteItemContainerDefault,
    screenNoteItemContainerSelected, screenNoteItemTextDefault, screenNoteItemTextSelected, screenDescription,
    screenDivider, screenTextFieldBackground, screenTextFieldPlaceholder, screenTextFieldContent,
    screenTextFieldOutline, screenTextFieldUnfocusedOutline, isLight = true
)

/** Dark survey colors; every color not given keeps the default. */
fun darkColors(
    background: Color = Color(0xFF1A1A1A),
    onBackground: Color = Color.White,
    dialogHeaderTint: Color = Color.Unspecified,
    dialogCloseIcon: Color = Color.White,
    buttonContainer: Color = Color.White,
    buttonDisabledContainer: Color = Color(0xFF4D4D4D),
    buttonContent: Color = Color(0xFF1A1A1A),
    buttonDisabledContent: Color = Color(0xFF999999),
    screenCloseIcon: Color = Color.White,
    screenNoteItemContainerDefault: Color = Color(0xFF333333),
    screenNoteItemContainerSelected: Color = Color.White,
    screenNoteItemTextDefault: Color = Color.White,
    screenNoteItemTextSelected: Color = Color(0xFF1A1A1A),
    screenDescription: Color = Color(0xFFCCCCCC),
    screenDivider: Color = Color(0xFF4D4D4D),
    screenTextFieldBackground: Color = Color(0xFF1A1A1A),
    screenTextFieldPlaceholder: Color = Color(0xFF999999),
    screenTextFieldContent: Color = Color.White,
    screenTextFieldOutline: Color = Color.White,
    screenTextFieldUnfocusedOutline: Color = Color(0xFF4D4D4D),
): NpsColors = NpsColors(
    background, onBackground, dialogHeaderTint, dialogCloseIcon, buttonContainer, buttonDisabledContainer,
    buttonContent, buttonDisabledContent, screenCloseIcon, screenNoteItemContainerDefault,
    screenNoteItemContainerSelected, screenNoteItemTextDefault, screenNoteItemTextSelected, screenDescription,
    screenDivider, screenTextFieldBackground, screenTextFieldPlaceholder, screenTextFieldContent,
    screenTextFieldOutline, screenTextFieldUnfocusedOutline, isLight = false
)
