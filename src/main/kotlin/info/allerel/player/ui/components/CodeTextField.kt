/*
 * Renders a single-line numeric code field. Input is reduced to digits and cut to the slot count
 * before it reaches the caller. Border and text colors follow the caller's error and success flags
 * and the field's own focus.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.allerel.player.Dimens
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography

/**
 * Numeric code field that keeps at most [slots] digits; the border reflects error, focus and success state.
 */
@Composable
fun CodeTextField(
    value: String,
    slots: Int,
    isError: Boolean,
    isSuccess: Boolean,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit,
) {
    // Keyed on slots, so a new transformation is built only when the slot count changes, not on
    // every recomposition.
    val transformation = remember(slots) { OtpVisualTransformation(slots) }
    // The TextField below gets this same source, which is how this composable can watch its focus.
    // A source created on each recomposition would lose that link.
    val interactionSource = remember { MutableInteractionSource() }
    // Focus entering or leaving the field updates this state, which recomposes the function and
    // recomputes both colors below.
    val isFocused = interactionSource.collectIsFocusedAsState()

    // Branch order sets priority: an error wins even while focused, and focus hides success. For
    // example, isError=false, focused and isSuccess=true gives the primary status color.
    val borderColor = when {
        isError -> AppColors.Status.critical
        isFocused.value -> AppColors.Status.primary
        isSuccess -> AppColors.Status.success
        else -> AppColors.Surface.border
    }

    val shape = RoundedCornerShape(
        Dimens.Padding.medium
    )

    val textColor = if (isFocused.value) AppColors.Text.textErrorDisabled
    else AppColors.Text.text

    // The field shows value and sends only filtered text upward. With slots=4, typing or pasting
    // "12a3-45" keeps "12345" and sends "1234". Rejected characters therefore vanish once the
    // caller passes value back. The border uses the same shape, so its corners line up with the
    // field's background.
    TextField(
        value = value,
        visualTransformation = transformation,
        colors = AppColors.Input.blur.copy(
            unfocusedTextColor = textColor,
        ),
        textStyle = AppTypography.Headline.large.copy(
            textAlign = TextAlign.Center,
            letterSpacing = 2.sp,
        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
        ),
        singleLine = true,
        maxLines = 1,
        interactionSource = interactionSource,
        shape = shape,
        onValueChange = { newValue ->
            val filtered = newValue.filter { it.isDigit() }
            onValueChange(filtered.take(slots))
        },
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .border(
                width = 1.dp,
                color = borderColor,
                shape = shape,
            ),
    )
}
