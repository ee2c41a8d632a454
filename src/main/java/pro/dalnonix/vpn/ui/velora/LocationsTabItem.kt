/*
 * Draws one lazy-list row by index: a row without a server becomes an uppercase section label, and
 * a row with one becomes a location card. The card is marked selected when its guid equals
 * selectedGuid. It takes its ping from pingOf, and its description from the descriptions map under
 * the descKey of the profile remarks.
 */
package pro.dalnonix.vpn.ui.velora

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belvetec.ang.dto.entities.ServersCache

class LocationsTabItem(
    private val items: List<Any?>,
    private val pal: Pal,
    private val selectedGuid: String?,
    private val pingOf: (String) -> Long,
    private val descriptions: Map<String, String>,
    private val onSelect: (ServersCache) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a non-null ListRow, or this cast throws.
        val row = items[index] as ListRow
        val srv = row.srv
        // Rows without a server are section headers
        if (srv == null) {
            // Headers get extra top padding and a small bold dim style so they stand apart from
            // the cards.
            Text(row.label.uppercase(), modifier = Modifier.padding(start = 4.dp, top = 6.dp), style = t(11, FontWeight.Bold, pal.dim))
        } else {
            // Selection is plain string equality of guids.
            val isSel = srv.guid == selectedGuid
            // A missing description shows as empty text. The click lambda is rebuilt only when
            // onSelect or srv changes.
            LocationCard(srv, isSel, pingOf(srv.guid), descriptions[descKey(srv.profile.remarks)] ?: "", remember(onSelect, srv) { { onSelect(srv) } })
        }
    }

}
