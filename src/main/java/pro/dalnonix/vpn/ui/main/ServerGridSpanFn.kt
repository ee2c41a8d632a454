/*
 * Adapts a span function that also needs the server into the grid's span callback. For each index
 * it reads that entry from items and passes the scope, the index and the entry on. An index
 * outside items throws.
 */
package pro.dalnonix.vpn.ui.main

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.belvetec.ang.dto.entities.ServersCache

internal class ServerGridSpanFn(
    private val span: (LazyGridItemSpanScope, Int, ServersCache) -> GridItemSpan,
    private val items: List<ServersCache>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        return span(scope, index, items[index])
    }
}
