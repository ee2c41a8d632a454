/*
 * Defines four fixed tab values, Home through Settings, in declaration order.
 */
package pro.dalnonix.vpn.ui.velora

enum class Tab { Home, Locations, Profile, Settings }
