/*
 * Draws one row of a lazy list of apps, each entry being a pair of package name and display label.
 * The row looks up its pair by index and checks whether that package is in the shared chosen set.
 * That flag picks the background, the border and the status text. A tap builds the set with the
 * package added or removed and hands it to save, together with the state holder.
 */
package pro.dalnonix.vpn.ui.velora

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class BypassItemContent(
    private val items: List<Pair<String, String>>,
    private val pal: Pal,
    private val chosen: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
                // The index must be valid for items or the lookup throws; the first value of the
                // pair is the package, the second the label.
                val (pkg, label) = items[i]
                val on = pkg in chosen.value
                // A tap toggles the package: with chosen {a, b}, tapping a gives {b} and tapping c
                // gives {a, b, c}.
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(if (on) pal.soft else pal.card)
                        .border(1.dp, if (on) Accent.copy(alpha = .4f) else pal.line, RoundedCornerShape(16.dp))
                        .clickable { save(chosen, if (on) chosen.value - pkg else chosen.value + pkg) }
                        .padding(14.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    // Weight 1 gives both texts all the leftover width, which keeps the status
                    // label at the end of the row.
                    Column(Modifier.weight(1f)) {
                        Text(label, overflow = TextOverflow.Ellipsis, maxLines = 1, style = t(13, FontWeight.SemiBold))
                        Spacer(Modifier.height(2.dp))
                        Text(pkg, overflow = TextOverflow.Ellipsis, maxLines = 1, style = t(10, FontWeight.Normal, pal.dim))
                    }
                    // Reads "мимо VPN" (outside the VPN) when the package is chosen, "через VPN"
                    // (through the VPN) otherwise.
                    Text(
                        if (on) "мимо VPN" else "через VPN",
                        style = t(11, FontWeight.SemiBold, if (on) Accent else pal.mut)
                    )
                }
            }
}
