/*
 * Supplies the four tabs of a pager. Each position maps to a new fragment from getItem and to a
 * title taken from TAB_TITLES at the same index.
 */
package com.live.sarhantv.fragemnt

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.live.sarhantv.R

/**
 * The order follows tab position, not resource name: position 0 is titled by tab_text_2 and shows
 * CategoryFragemnt.
 */
internal val TAB_TITLES = arrayOf(
    R.string.tab_text_2,
    R.string.tab_text_1,
    R.string.tab_text_3,
    R.string.tab_text_4
)

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(private val context: Context, fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    // Any position other than 0 to 2 returns SerieFragemnt; getCount of 4 keeps positions inside
    // the four-entry title array.
    override fun getItem(i: Int): Fragment {
        when(i){
            0 -> return CategoryFragemnt()
            1 -> return MatchesFragemnt ()
            2 -> return MoviesFragemnt ()
            else -> return SerieFragemnt()
        }

    }

    override fun getPageTitle(position: Int): CharSequence = context.resources.getString(TAB_TITLES[position])

    override fun getCount(): Int =  4
}
