@file:JvmName("SectionsPagerAdapterKt")

package com.live.sarhantv.fragemnt

import com.live.sarhantv.R

/**
 * Entry order follows getItem positions 0 to 3, so reordering changes which tab gets which label.
 */
internal val TAB_TITLES = arrayOf(
    R.string.tab_text_2,
    R.string.tab_text_1,
    R.string.tab_text_3,
    R.string.tab_text_4
)
