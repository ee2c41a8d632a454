/*
 * Persists servers, groups and settings in five MMKV instances, each opened on first use in
 * multi-process mode. A server lives in three places under one guid: its place in the ordered JSON
 * list in the main store, its profile JSON in the full-config store, and optional raw text in the
 * raw store. The selected guid is kept in the main store as well. encodeServerConfig and
 * removeServer keep these stores in step. Settings are plain key-value entries, and the Boolean
 * and String ones can also be used as Compose state that saves every write.
 */
package com.belvetec.ang.handler

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.dto.entities.ServersCache
import com.belvetec.ang.dto.entities.SubscriptionItem
import com.belvetec.ang.util.JsonUtil
import com.tencent.mmkv.MMKV
import java.util.UUID

object MmkvManager {
    private const val ID_MAIN = "MAIN"
    private const val ID_PROFILE_FULL_CONFIG = "PROFILE_FULL_CONFIG"
    private const val ID_SERVER_RAW = "SERVER_RAW"
    private const val ID_SETTING = "SETTING"
    private const val ID_SUB = "SUB"
    private const val KEY_SELECTED_SERVER = "SELECTED_SERVER"
    private const val KEY_ANG_CONFIGS = "ANG_CONFIGS"

    /**
     * Opening lazily means no store touches MMKV before AngApplication has initialized it.
     */
    private val mainStorage by lazy { MMKV.mmkvWithID(ID_MAIN, MMKV.MULTI_PROCESS_MODE) }
    private val profileFullStorage by lazy { MMKV.mmkvWithID(ID_PROFILE_FULL_CONFIG, MMKV.MULTI_PROCESS_MODE) }
    private val serverRawStorage by lazy { MMKV.mmkvWithID(ID_SERVER_RAW, MMKV.MULTI_PROCESS_MODE) }
    private val settingsStorage by lazy { MMKV.mmkvWithID(ID_SETTING, MMKV.MULTI_PROCESS_MODE) }
    private val subStorage by lazy { MMKV.mmkvWithID(ID_SUB, MMKV.MULTI_PROCESS_MODE) }

    //region Servers

    var selectServer: String?
        get() = mainStorage.decodeString(KEY_SELECTED_SERVER)
        set(guid) {
            mainStorage.encode(KEY_SELECTED_SERVER, guid)
        }

    /** Guids of the stored servers, in the order the main screen shows them. */
    fun decodeServerList(): MutableList<String> {
        val json = mainStorage.decodeString(KEY_ANG_CONFIGS)
        // A missing or blank entry gives an empty list; malformed JSON makes Gson throw.
        return if (json.isNullOrBlank()) mutableListOf() else JsonUtil.fromJson(json, Array<String>::class.java).toMutableList()
    }

    fun encodeServerList(serverList: List<String>) {
        mainStorage.encode(KEY_ANG_CONFIGS, JsonUtil.toJson(serverList))
    }

    /** Every stored server with its profile, in list order. */
    fun decodeServers(): List<ServersCache> =
        decodeServerList().mapNotNull { guid -> decodeServerConfig(guid)?.let { ServersCache(guid, it) } }

    fun decodeServerConfig(guid: String): ProfileItem? {
        // Returns null at once for a blank guid; encodeServerConfig never stores a profile under
        // one.
        if (guid.isBlank()) return null
        val json = profileFullStorage.decodeString(guid)
        return if (json.isNullOrBlank()) null else JsonUtil.fromJson(json, ProfileItem::class.java)
    }

    /** Stores the profile under guid, or under a new guid when guid is empty; returns the guid. */
    fun encodeServerConfig(guid: String, config: ProfileItem): String {
        // A blank guid gets a fresh 32-character UUID with no dashes, which adds a new server; a
        // non-blank guid overwrites that profile in place.
        val key = guid.ifBlank { UUID.randomUUID().toString().replace("-", "") }
        profileFullStorage.encode(key, JsonUtil.toJson(config))
        val serverList = decodeServerList()
        // Only a key not already listed is appended at the end, so an edit keeps its position. The
        // first server added while nothing is selected becomes the selection.
        if (!serverList.contains(key)) {
            serverList.add(key)
            encodeServerList(serverList)
            if (selectServer.isNullOrBlank()) {
                selectServer = key
            }
        }
        return key
    }

    fun removeServer(guid: String) {
        if (guid.isBlank()) return
        // The selection is cleared rather than moved, so after removing the selected server
        // nothing is selected.
        if (selectServer == guid) {
            mainStorage.removeValueForKey(KEY_SELECTED_SERVER)
        }
        val serverList = decodeServerList()
        // remove drops only the first match; a guid that is not listed leaves the list unchanged,
        // but the list is still rewritten.
        serverList.remove(guid)
        encodeServerList(serverList)
        profileFullStorage.removeValueForKey(guid)
        serverRawStorage.removeValueForKey(guid)
    }

    fun decodeServerRaw(guid: String): String? = if (guid.isBlank()) null else serverRawStorage.decodeString(guid)

    fun encodeServerRaw(guid: String, config: String) {
        // Kept apart from the server list; only removeServer deletes it.
        serverRawStorage.encode(guid, config)
    }

    //endregion

    //region Groups (subscriptions)

    fun encodeSubscription(subId: String, subItem: SubscriptionItem) {
        subStorage.encode(subId, JsonUtil.toJson(subItem))
    }

    fun decodeSubscription(subId: String): SubscriptionItem? =
        subStorage.decodeString(subId)?.let { JsonUtil.fromJson(it, SubscriptionItem::class.java) }

    /** Every stored group as (id, item). */
    fun decodeSubscriptions(): List<Pair<String, SubscriptionItem>> =
        subStorage.allKeys().mapNotNull { id -> decodeSubscription(id)?.let { id to it } }

    //endregion

    //region Settings

    fun encodeSettings(key: String, value: String?): Boolean = settingsStorage.encode(key, value)

    fun encodeSettings(key: String, value: Long): Boolean = settingsStorage.encode(key, value)

    fun encodeSettings(key: String, value: Boolean): Boolean = settingsStorage.encode(key, value)

    fun decodeSettingsString(key: String): String? = settingsStorage.decodeString(key)

    fun decodeSettingsString(key: String, defaultValue: String?): String? = settingsStorage.decodeString(key, defaultValue)

    fun decodeSettingsLong(key: String, defaultValue: Long): Long = settingsStorage.decodeLong(key, defaultValue)

    fun decodeSettingsBool(key: String, defaultValue: Boolean): Boolean = settingsStorage.decodeBool(key, defaultValue)

    /** A setting as Compose state: every write is stored. */
    @Composable
    fun rememberMmkvBool(key: String, defaultValue: Boolean): MutableState<Boolean> =
        remember(key) { StoredState(decodeSettingsBool(key, defaultValue)) { encodeSettings(key, it) } }

    /**
     * The ?: covers a null from decodeSettingsString, so the state is never null.
     */
    @Composable
    fun rememberMmkvString(key: String, defaultValue: String): MutableState<String> =
        remember(key) { StoredState(decodeSettingsString(key, defaultValue) ?: defaultValue) { encodeSettings(key, it) } }

    /**
     * Updates the Compose state first, so the UI recomposes, and then writes through store.
     * remember(key) keeps one instance per key, so the setting is read only the first time the key
     * composes, and later writes made elsewhere are not picked up.
     */
    private class StoredState<T>(initial: T, private val store: (T) -> Unit) : MutableState<T> {
        private val state = mutableStateOf(initial)
        override var value: T
            get() = state.value
            set(value) {
                state.value = value
                store(value)
            }

        override fun component1(): T = value
        /**
         * Goes through the value setter, so writes made through the destructured setter are stored
         * too.
         */
        override fun component2(): (T) -> Unit = { value = it }
    }

    //endregion
}
