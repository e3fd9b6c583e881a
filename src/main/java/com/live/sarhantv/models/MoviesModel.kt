/*
 * Holds a poster, id, name, url and userAgent, each nullable and null by default.
 */
package com.live.sarhantv.models

data class MoviesModel(
    val poster: String? = null,
    val id: String? = null,
    val name: String? = null,
    val url: String? = null,
    val userAgent: String? = null
)
