/*
 * Holds name, logo, url and userAgent as nullable strings defaulting to null.
 */
package com.live.sarhantv.models

data class SearchModel(
    val name: String? = null,
    val logo: String? = null,
    val url: String? = null,
    val userAgent: String? = null
)
