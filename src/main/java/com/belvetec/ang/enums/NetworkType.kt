/*
 * Transport kinds, each paired with the lowercase string stored in type.
 */
package com.belvetec.ang.enums

enum class NetworkType(val type: String) {
    TCP("tcp"),
    KCP("kcp"),
    WS("ws"),
    HTTP_UPGRADE("httpupgrade"),
    XHTTP("xhttp"),
    H2("h2"),
    GRPC("grpc")
}
