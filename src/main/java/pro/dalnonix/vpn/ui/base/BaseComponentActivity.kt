/*
 * Base class for Compose screens. Subclasses supply ScreenContent, and onCreate wraps it in
 * ThemeManager.AppTheme, so every screen follows changes to the theme mode and dynamic colour.
 */
package pro.dalnonix.vpn.ui.base

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import pro.dalnonix.vpn.ui.compose.ThemeManager

/** An activity whose whole window is the themed [ScreenContent]. */
abstract class BaseComponentActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ThemeManager.AppTheme {
                ScreenContent()
            }
        }
    }

    /**
     * Runs inside the theme, so MaterialTheme values read here reflect the current settings.
     */
    @Composable
    abstract fun ScreenContent()
}
