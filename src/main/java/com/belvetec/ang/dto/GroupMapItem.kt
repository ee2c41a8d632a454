/*
 * Pairs a group's id with the remarks shown for it.
 */
package com.belvetec.ang.dto

data class GroupMapItem(
    val id: String,
    val remarks: String,
)
