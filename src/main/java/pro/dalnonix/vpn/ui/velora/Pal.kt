/*
 * Bundles one theme's Compose colors and a dark flag into a data class that compares and copies by
 * value.
 */
package pro.dalnonix.vpn.ui.velora

import androidx.compose.ui.graphics.Color

data class Pal(
    val dark: Boolean,
    val bg: Color, val bg2: Color,
    val card: Color, val cardHi: Color,
    val ink: Color, val mut: Color, val dim: Color,
    val line: Color,
    val land: Color, val soft: Color,
    val globeLand: Color, val globeLine: Color,
)
