package info.allerel.player.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/** Shows a code as its [slots]: the digits typed so far, then a mark for each slot still empty. */
class OtpVisualTransformation(private val slots: Int) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val digits = text.text.take(slots)
        val shown = digits + EMPTY_SLOT.toString().repeat(slots - digits.length)
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = minOf(offset, digits.length)
            override fun transformedToOriginal(offset: Int) = minOf(offset, text.length)
        }
        return TransformedText(AnnotatedString(shown), mapping)
    }

    private companion object {
        const val EMPTY_SLOT = '_'
    }
}
