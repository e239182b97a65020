/*
 * A single-line text field whose caller owns the text, with a dropdown of suggestions from values
 * that contain the typed text, ignoring case. Each change of value restarts a debounced effect
 * that recomputes filtered and opens the menu when it finds matches. Picking a suggestion sets
 * justSelected, so the next debounced pass skips refiltering and the menu stays shut. The clear
 * button shares its focus and press state with the field's colouring. The menu height is the
 * smaller of the item count times the item height and the menu's own measured height.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import info.allerel.player.Dimens
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce

/**
 * Both opt-ins are needed: ExposedDropdownMenuBox is experimental in Material3, and debounce is a
 * flow preview.
 */
@OptIn(ExperimentalMaterial3Api::class, FlowPreview::class)
@Composable
fun DropdownTextInput(
    modifier: Modifier = Modifier,
    value: String,
    values: List<String>,
    placeholder: String = "",
    isError: Boolean = false,
    debounceMillis: Long = 100L,
    onValueChange: (String) -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Drives both the border colour and the text colour below.
    val isFocused by interactionSource.collectIsFocusedAsState()

    val clearInteractionSource = remember { MutableInteractionSource() }
    // Focus on the clear button counts as focus on the field, so pressing it does not dim the text
    // or hide the button.
    val isClearFocused by clearInteractionSource.collectIsFocusedAsState()
    val isClearPressed by clearInteractionSource.collectIsPressedAsState()

    val focusRequester = remember { FocusRequester() }

    // An error border wins over the focus highlight.
    val borderColor = if (isError) {
        AppColors.Accent.error
    } else if (isFocused) {
        AppColors.Accent.primary
    } else {
        AppColors.Surface.outline
    }

    val textColor =
        if (isFocused || isClearFocused || isClearPressed) AppColors.Content.primary else AppColors.Content.secondary

    var expanded by remember { mutableStateOf(false) }
    // Filled in by onGloballyPositioned on the menu. While it is still Zero, the list height below
    // clamps to 0dp.
    var menuSize by remember { mutableStateOf(IntSize.Zero) }
    val itemHeight = 48.dp
    var filtered by remember { mutableStateOf(emptyList<String>()) }

    // Set after a suggestion is picked so that the resulting value change does not reopen the menu
    var justSelected by remember { mutableStateOf(false) }

    // Debounced filtering of the suggestions for the current value
    LaunchedEffect(value, values) {
        // Because the effect is keyed on value, each keystroke cancels the pending wait, and only
        // a value held for debounceMillis reaches collect.
        snapshotFlow { value }
            .debounce(debounceMillis)
            .collect { query ->
                if (justSelected) {
                    // This consumes the flag on the emission of the picked text, leaving filtered
                    // as it was and expanded false from the click.
                    justSelected = false
                    return@collect
                }
                // For example, with values ["Rock", "Pop Rock", "Jazz"] and query "rO", filtered
                // is ["Rock", "Pop Rock"] and the menu opens. A query of "x" gives an empty list
                // and closes it.
                filtered =
                    if (query.isNotEmpty()) values.filter { it.contains(query, ignoreCase = true) }
                    else emptyList()
                expanded = query.isNotEmpty() && filtered.isNotEmpty()
            }
    }

    ExposedDropdownMenuBox(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .border(
                width = 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(Dimens.cornerRadius)
            ),
        expanded = expanded && filtered.isNotEmpty(),
        onExpandedChange = { expanded = filtered.isNotEmpty() && !expanded },
    ) {
        // The field shows the caller's value as given. Text changes go straight to onValueChange,
        // and the suggestions follow only after the debounce.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable, true)
                .focusRequester(focusRequester),
            textStyle = AppTypography.Body.medium,
            shape = RoundedCornerShape(Dimens.cornerRadius),
            colors = AppColors.Input.textField.copy(unfocusedTextColor = textColor),
            label = {
                Text(
                    text = placeholder,
                    style = AppTypography.Caption.small,
                    color = AppColors.Content.secondary,
                )
            },
            placeholder = {
                Text(
                    text = placeholder,
                    style = AppTypography.Body.medium,
                    color = AppColors.Content.secondary,
                )
            },
            trailingIcon = {
                // Only show the clear button when there is text and the field (or the button, which
                // takes the focus when pressed) is focused
                if (value.isNotEmpty() && (isFocused || isClearFocused || isClearPressed)) {
                    // The button gets its own interaction source, so its focus and press states
                    // feed isClearFocused and isClearPressed.
                    Button(
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .size(24.dp),
                        onClick = {
                            // Clear the text, hide the suggestions and keep the focus in the field
                            onValueChange("")
                            expanded = false
                            focusRequester.requestFocus()
                        },
                        colors = ButtonDefaults.buttonColors().copy(containerColor = Color.Transparent),
                        shape = CircleShape,
                        contentPadding = PaddingValues(4.dp),
                        interactionSource = clearInteractionSource,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Clear,
                            contentDescription = null,
                        )
                    }
                }
            },
            isError = isError,
            singleLine = true,
            maxLines = 1,
            interactionSource = interactionSource,
        )

        // The extra check on value hides the menu at once when the text is cleared, before the
        // debounced pass runs.
        ExposedDropdownMenu(
            modifier = Modifier
                .exposedDropdownSize(true)
                .focusable(false)
                .onGloballyPositioned { coordinates -> menuSize = coordinates.size },
            expanded = expanded && filtered.isNotEmpty() && value.isNotEmpty(),
            containerColor = AppColors.Surface.outline,
            border = BorderStroke(1.dp, AppColors.Accent.primary),
            shape = RoundedCornerShape(Dimens.cornerRadius),
            onDismissRequest = { expanded = false },
        ) {
            // Converts the measured pixel size to dp so it can be compared with itemHeight
            // multiples.
            val menuDpSize = with(LocalDensity.current) { menuSize.toSize().toDpSize() }
            val listHeight = itemHeight * filtered.size
            // For example, 3 matches need 144dp. If the menu measured 120dp, the list is clamped
            // to 120dp and scrolls.
            val maxHeight = if (listHeight > menuDpSize.height) menuDpSize.height else listHeight

            LazyColumn(
                modifier = Modifier
                    .width(menuDpSize.width)
                    .height(maxHeight)
            ) {
                // The strings themselves are the item keys, so each entry of filtered must be
                // distinct.
                items(filtered, key = { it }) { selectionOption ->
                    DropdownMenuItem(
                        modifier = Modifier.height(itemHeight),
                        contentPadding = MenuDefaults.DropdownMenuItemContentPadding,
                        text = {
                            Text(
                                text = selectionOption,
                                style = AppTypography.Body.medium,
                                color = AppColors.Content.primary,
                            )
                        },
                        onClick = {
                            onValueChange(selectionOption)
                            expanded = false
                            justSelected = true
                        },
                    )
                }
            }
        }
    }
}
