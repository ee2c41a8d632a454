/*
 * Describes one text input: its label, current value, line mode and display transformation.
 */
package pro.dalnonix.vpn.ui.compose

import androidx.compose.ui.text.input.VisualTransformation

/**
 * Defaults give a single-line field showing unmasked text.
 */
data class InputField(
    val label: String,
    val value: String,
    val singleLine: Boolean = true,
    val visualTransformation: VisualTransformation = VisualTransformation.None
)
