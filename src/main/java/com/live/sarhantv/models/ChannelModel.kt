/*
 * Holds six nullable strings, among them a url and userAgent, each defaulting to null.
 */
package com.live.sarhantv.models

data class ChannelModel(
    val logo: String? = null,
    val id: String? = null,
    val category: String? = null,
    val name: String? = null,
    val url: String? = null,
    val userAgent: String? = null,
)
