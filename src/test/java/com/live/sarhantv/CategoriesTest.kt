/*
 * Tests the categories tab, the channels screen it opens, and which player a channel opens.
 * Categories and channels are expected in "id" order, without documents that lack an id. A tapped
 * card passes its category key to ChannelsActivity.
 */
package com.live.sarhantv

import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.live.sarhantv.fragemnt.CategoryFragemnt
import com.live.sarhantv.player.PlayerActivity
import com.live.sarhantv.player.PlayerWeb
import com.live.sarhantv.ui.ChannelsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class CategoriesTest : AppTest() {
    @Test
    fun categoryCardsOpenTheirChannelsInOrder() {
        // The keys are out of id order (b before a), so the rows prove sorting by id; x has no id
        // and must not show.
        data("""{firestore: {
            cccaaattteeegooory: {b: {id: '2', key: 'news', name: 'News'}, a: {id: '1', key: 'sport', name: 'Sport'},
                                 x: {key: 'none', name: 'No id'}},
            allChannels: {c2: {id: '2', category: 'sport', name: 'Sport 2'}, c9: {id: '1', category: 'news', name: 'News 1'},
                          c1: {id: '1', category: 'sport', name: 'Sport 1'}}}}""")
        val main = launch(MainActivity::class.java)
        val grid = tab(main, 0)
        assertEquals(listOf("Sport", "News"), rows(grid, R.id.channel_name))
        // The spinner beside the grid must be hidden once the rows are in.
        assertEquals(View.GONE, (grid.parent as View).findViewById<ProgressBar>(R.id.progress).visibility)

        tap(grid, 0, R.id.card)
        val open = opened(ChannelsActivity::class.java)
        assertEquals("sport", open.getStringExtra("key"))
        val channels = launch(ChannelsActivity::class.java, open)
        assertEquals("Sport", channels.title)
        // Only the two sport channels appear, c1 (id 1) before c2 (id 2); the news channel is
        // filtered out by category.
        assertEquals(listOf("Sport 1", "Sport 2"), rows(channels.findViewById(R.id.recyclerView), R.id.channel_name))
        // a stopped screen stays stopped
        assertTrue(Robolectric.buildActivity(ChannelsActivity::class.java, open).setup().pause().stop().get()
            .supportFragmentManager.isStateSaved)
    }

    @Test
    fun aCategoriesPageLeftBeforeItsListArrives() {
        data("{firestore: {cccaaattteeegooory: {a: {id: '1', key: 'sport', name: 'Sport'}}}}")
        // Passes if removing the page before its snapshot arrives throws nothing.
        leaveBeforeTheList(CategoryFragemnt())
    }

    @Test
    fun userAgentChoosesThePlayer() {
        // All three channels sit in category "k", the key that the intent below carries. A
        // userAgent of "web" should open PlayerWeb. An empty one should open the video player with
        // "app" as the agent, and any other value the video player with that value.
        data("""{firestore: {allChannels: {
            w: {id: '1', category: 'k', name: 'Web', url: 'http://localhost/page', userAgent: 'web'},
            a: {id: '2', category: 'k', name: 'App', url: 'http://localhost/a.m3u8', userAgent: ''},
            v: {id: '3', category: 'k', name: 'Vlc', url: 'http://localhost/v.m3u8', userAgent: 'VLC/3.0'}}}}""")
        val channels = launch(ChannelsActivity::class.java,
            android.content.Intent(app, ChannelsActivity::class.java).putExtra("key", "k"))
        val grid = channels.findViewById<RecyclerView>(R.id.recyclerView)

        tap(grid, 0, R.id.card)
        val web = opened(PlayerWeb::class.java)
        assertEquals("http://localhost/page", web.getStringExtra("lnk"))
        for ((row, agent) in listOf(1 to "app", 2 to "VLC/3.0")) {
            tap(grid, row, R.id.card)
            val player = opened(PlayerActivity::class.java)
            // The url travels both as the intent data and as the "link" extra; rows 1 and 2 pick
            // the second and third channel.
            assertEquals(player.getStringExtra("link"), player.dataString)
            assertEquals(Uri.parse(player.getStringExtra("link")).lastPathSegment, listOf("a.m3u8", "v.m3u8")[row - 1])
            assertEquals(agent, player.getStringExtra("userAgent"))
        }
    }
}
