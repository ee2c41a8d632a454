/*
 * Turns a full JSON configuration into a CUSTOM profile that carries only its remarks, address and
 * port, the fields the server list shows.
 */
package com.belvetec.ang.fmt

import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.enums.EConfigType
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object CustomFmt {
    /**
     * Reads a full custom configuration. Malformed JSON throws (Gson's JsonSyntaxException keeps
     * the parser's message as its cause); remarks come from the top level and the address and port
     * from the first outbound's first server.
     */
    fun parse(str: String): ProfileItem? {
        // asJsonObject throws when the top level is an array or a bare value, so those inputs fail
        // as well as malformed text.
        val root = JsonParser.parseString(str).asJsonObject
        val config = ProfileItem.create(EConfigType.CUSTOM)
        config.remarks = root.get("remarks")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        // Only the first outbound is read; if outbounds or settings is missing, server and port
        // stay null.
        val settings = root.getAsJsonArray("outbounds")?.firstOrNull()?.asJsonObject?.getAsJsonObject("settings")
        // vnext is tried first and servers only when vnext is absent.
        val target = (settings?.getAsJsonArray("vnext") ?: settings?.getAsJsonArray("servers"))
            ?.firstOrNull() as? JsonObject
        config.server = target?.get("address")?.asString
        // asString turns a numeric port such as 443 into "443".
        config.serverPort = target?.get("port")?.asString
        return config
    }
}
