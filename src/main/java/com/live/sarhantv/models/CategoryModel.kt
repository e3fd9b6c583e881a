/*
 * Carries the same four nullable string fields as CateSerieModel, all null by default.
 */
package com.live.sarhantv.models

data class CategoryModel(
    val logo: String? = null,
    val name: String? = null,
    val id: String? = null,
    val key: String? = null,
)
