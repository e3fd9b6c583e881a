package com.live.sarhantv.models

/**
 * One episode of a series. Like MoviesModel, every field defaults to null.
 */
data class SerieModel(
    val poster: String? = null,
    val id: String? = null,
    val name: String? = null,
    val url: String? = null,
    val userAgent: String? = null
)
