/*
 * Keeps every server read from MMKV in one StateFlow and derives a filtered flow per group id from
 * it, so each change reaches every tab. Writes go to MMKV first. The flows are then refreshed,
 * either by setting them directly or by reading everything again. The selected guid has its own
 * flow.
 */
package pro.dalnonix.vpn.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvetec.ang.dto.GroupMapItem
import com.belvetec.ang.dto.entities.ServersCache
import com.belvetec.ang.handler.MmkvManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class MainViewModel : ViewModel() {
    private val servers = MutableStateFlow(MmkvManager.decodeServers())
    /**
     * One flow per group id, created on first request and kept while the view model lives, so
     * repeated calls from a composition share it.
     */
    private val groupFlows = HashMap<String, StateFlow<List<ServersCache>>>()
    private val selected = MutableStateFlow(MmkvManager.selectServer.orEmpty())

    /** Guid of the selected server, empty when none is. */
    val selectedGuid: StateFlow<String> = selected

    /** The servers of one group; the group with an empty id holds every server. */
    fun serversForGroup(id: String): StateFlow<List<ServersCache>> = groupFlows.getOrPut(id) {
        fun pick(all: List<ServersCache>) = if (id.isEmpty()) all else all.filter { it.profile.subscriptionId == id }
        // Eagerly keeps the filter running with no collectors, and the initial value is computed
        // at once, so a new flow never starts empty.
        servers.map(::pick).stateIn(viewModelScope, SharingStarted.Eagerly, pick(servers.value))
    }

    /** Reads the servers again, since editors and other screens change them in MMKV. */
    fun reloadServers() {
        servers.value = MmkvManager.decodeServers()
        selected.value = MmkvManager.selectServer.orEmpty()
    }

    /**
     * One tab per group id the servers carry, named from MMKV, plus the all-servers group (named
     * [allName]) when the setting asks for it, when there is no other group, or when some server
     * has no group and would otherwise be on no tab.
     */
    fun groups(allName: String): List<GroupMapItem> {
        // Servers without a group contribute the empty id here.
        val ids = servers.value.map { it.profile.subscriptionId }.distinct()
        val named = ids.filter { it.isNotEmpty() }.map { GroupMapItem(it, MmkvManager.decodeSubscription(it)?.remarks ?: it) }
        // named is shorter than ids only when the empty id is among them. For example, ids ["",
        // "s1"] give one named group out of two ids, so the all tab is added.
        val showAll = named.size < ids.size || named.isEmpty() ||
            MmkvManager.decodeSettingsBool("pref_group_all_display", false)
        return if (showAll) listOf(GroupMapItem("", allName)) + named else named
    }

    fun selectServer(guid: String) {
        // Stored before the flow changes, so a later reload reads back the same guid.
        MmkvManager.selectServer = guid
        selected.value = guid
    }

    fun removeServer(guid: String) {
        MmkvManager.removeServer(guid)
        reloadServers()
    }

    /** Moves a dragged server to where [toGuid] stands and stores the new order. */
    fun moveServer(fromGuid: String, toGuid: String) {
        val list = servers.value.toMutableList()
        val to = list.indexOfFirst { it.guid == toGuid }
        val from = list.indexOfFirst { it.guid == fromGuid }
        // A guid missing from the list, such as one removed meanwhile, leaves the order untouched.
        if (from < 0 || to < 0) return
        // Works on the full list even when one group is shown. With [A, B, C, D] and A dragged
        // onto C, from is 0 and to is 2, which gives [B, C, A, D], so A now follows C within its
        // group.
        list.add(to, list.removeAt(from))
        servers.value = list
        MmkvManager.encodeServerList(list.map { it.guid })
    }
}
