/*
 * Draws one log line by index in small monospace text, using Accent for lines that look like
 * errors and pal.mut otherwise.
 */
package pro.dalnonix.vpn.ui.velora

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

class LogScreenLine(
    private val items: List<String>,
    private val pal: Pal,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val l = items[index]
        // A line counts as an error if it has the logcat " E/" priority tag or contains "error" in
        // any letter case.
        val isErr = l.contains(" E/") || l.contains("Error", ignoreCase = true)
        Text(l, style = TextStyle(color = if (isErr) Accent else pal.mut, fontSize = 10.sp, fontFamily = FontFamily.Monospace))
    }

}
