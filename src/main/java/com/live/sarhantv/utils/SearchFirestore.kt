package com.live.sarhantv.utils

import com.live.sarhantv.models.SearchModel

object SearchFirestore {

    /**
     * The channels whose name contains the query, ignoring case; an empty query keeps them all.
     */
    fun getFieldValue(search: HashMap<String?, SearchModel>, query: String): MutableList<SearchModel> {
        return search.filterKeys { query.isEmpty() || it?.contains(query, ignoreCase = true) == true }
            .values.toMutableList()
    }
}
