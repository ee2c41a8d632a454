package pro.dalnonix.vpn.ui.velora

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Leaves newVersion unchanged when the fetch returns null or the release isn't newer.
 */
suspend fun checkNewVersion(newVersion: MutableState<Upd?>) {
    // Only set when the release is strictly newer than this build.
    withContext(Dispatchers.IO) { fetchUpdateAsync() }
        ?.let { u -> if (isNewer(u.version, "2.15")) newVersion.value = u }
}
