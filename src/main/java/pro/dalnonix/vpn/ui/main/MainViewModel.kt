package pro.dalnonix.vpn.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvetec.ang.dto.entities.ServersCache
import com.belvetec.ang.handler.MmkvManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class MainViewModel : ViewModel() {
    private val servers = MutableStateFlow(MmkvManager.decodeServers())
    private val groupFlows = HashMap<String, StateFlow<List<ServersCache>>>()

    /** The servers of one group; the group with an empty id holds every server. */
    fun serversForGroup(id: String): StateFlow<List<ServersCache>> = groupFlows.getOrPut(id) {
        fun pick(all: List<ServersCache>) = if (id.isEmpty()) all else all.filter { it.profile.subscriptionId == id }
        servers.map(::pick).stateIn(viewModelScope, SharingStarted.Eagerly, pick(servers.value))
    }
}
