/*
 * Kinds of server profile; each ProfileItem records one as configType.
 */
package com.belvetec.ang.enums

enum class EConfigType {
    VMESS,
    CUSTOM,
    SHADOWSOCKS,
    SOCKS,
    VLESS,
    TROJAN,
    WIREGUARD,
    HYSTERIA2,
    HTTP
}
