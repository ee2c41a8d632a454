/*
 * Keeps the theme mode and dynamic colour as Compose state, read once from settings on first use.
 * Every composition inside AppTheme recomposes when the setters change that state. The setters
 * change memory only and do not write settings.
 */
package pro.dalnonix.vpn.ui.compose

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import com.belvetec.ang.handler.MmkvManager

/** The theme every screen draws with; a change shows at once on the open screens. */
object ThemeManager {
    // "0" follows the system, "1" is light, "2" is dark (R.array.ui_mode_night_value).
    private val themeMode by lazy { mutableStateOf(MmkvManager.decodeSettingsString("pref_ui_mode_night", "0") ?: "0") }
    private val dynamicColor by lazy { mutableStateOf(MmkvManager.decodeSettingsBool("pref_dynamic_color", true)) }

    fun setThemeMode(value: String) {
        themeMode.value = value
    }

    fun setDynamicColorEnabled(enabled: Boolean) {
        dynamicColor.value = enabled
    }

    @Composable
    fun AppTheme(content: @Composable () -> Unit) {
        // Any value other than "1" or "2" falls back to following the system.
        val dark = when (themeMode.value) {
            "1" -> false
            "2" -> true
            else -> isSystemInDarkTheme()
        }
        val context = LocalContext.current
        val colorScheme = when {
            // Dynamic colour schemes need Android 12 (S); on older versions dynamicColor is
            // ignored and the default Material schemes are used.
            dynamicColor.value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            dark -> darkColorScheme()
            else -> lightColorScheme()
        }
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
