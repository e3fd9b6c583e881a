/*
 * Holds a nullable logo, name, id and key, each defaulting to null.
 */
package com.live.sarhantv.models

data class CateSerieModel(
    val logo: String? = null,
    val name: String? = null,
    val id: String? = null,
    val key: String? = null,
)
