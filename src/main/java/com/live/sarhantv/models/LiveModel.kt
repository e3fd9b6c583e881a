/*
 * Pairs a name with a url and userAgent, all nullable and null by default.
 */
package com.live.sarhantv.models

data class LiveModel(
    val name: String? = null,
    val url: String? = null,
    val userAgent: String? = null
)
