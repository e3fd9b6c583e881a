/*
 * Tests FindSearch: all channels at first, case-insensitive narrowing as the query changes, the
 * spinner ending on an empty collection, and the back image closing the screen.
 */
package com.live.sarhantv

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.live.sarhantv.ui.FindSearch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchTest : AppTest() {
    @Test
    fun typingNarrowsTheChannelsByName() {
        data("""{firestore: {allChannels: {a: {id: '1', name: 'Sport One'}, b: {id: '2', name: 'News'},
                 c: {id: '3', name: 'BEIN sport'}}}}""")
        val search = launch(FindSearch::class.java)
        fun names() = rows(search.findViewById<RecyclerView>(R.id.recyclerView), R.id.channel_name)
        // Before any typing the full list shows, in id order.
        assertEquals(listOf("Sport One", "News", "BEIN sport"), names())

        val query = search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.app_bar_search).actionView as SearchView
        // Upper-case "SPORT" matches both sport channels, so matching ignores case; the names are
        // compared as sets, which leaves their order free.
        query.setQuery("SPORT", false)
        idle()
        assertEquals(setOf("Sport One", "BEIN sport"), names().toSet())
        // Clearing the query brings every channel back.
        query.setQuery("", false)
        idle()
        assertEquals(setOf("Sport One", "News", "BEIN sport"), names().toSet())
    }

    @Test
    fun noChannelsEndsTheSpinner() {
        val search = launch(FindSearch::class.java)
        assertEquals(View.GONE, search.findViewById<ProgressBar>(R.id.progress).visibility)
    }

    @Test
    fun backImageClosesTheScreen() {
        val search = launch(FindSearch::class.java)
        // Clears any finishing flag left from startup, so only the click can set it.
        shadowOf(search).resetIsFinishing()
        search.findViewById<ImageView>(R.id.backbutton).performClick()
        assertTrue(search.isFinishing)
    }
}
