package com.belvetec.ang.dto.entities

/** A group of servers: its name and, for a subscription, the URL it comes from. */
data class SubscriptionItem(
    var remarks: String = "",
    var url: String = "",
)
