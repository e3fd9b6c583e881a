/*
 * Tests the movies and series tabs and the path from a series card to an episode's player. Lists
 * are expected in "id" order without id-less documents. A series shows only its own episodes, and
 * an episode's userAgent picks the player as it does for channels.
 */
package com.live.sarhantv

import android.net.Uri
import android.webkit.WebView
import android.widget.VideoView
import com.live.sarhantv.player.PlayerActivity
import com.live.sarhantv.player.PlayerWeb
import com.live.sarhantv.ui.SeriesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class MoviesSeriesTest : AppTest() {
    @Test
    fun moviesTabListsMoviesById() {
        // c has no id and must be left out; b and a are keyed out of order, so the sorting shows.
        data("{firestore: {allMovies: {b: {id: '2', name: 'Second'}, a: {id: '1', name: 'First'}, c: {name: 'No id'}}}}")
        assertEquals(listOf("First", "Second"), rows(tab(launch(MainActivity::class.java), 2), R.id.titlemovies))
    }

    @Test
    fun seriesCardOpensItsEpisodesAndAnEpisodeItsPlayer() {
        data("""{firestore: {
            allCateSerie: {b: {id: '2', key: 's2', name: 'Two'}, a: {id: '1', key: 's1', name: 'One'}},
            allSerie: {e2: {id: '2', category: 's1', name: 'Ep 2', url: 'http://localhost/e2', userAgent: 'web'},
                       e1: {id: '1', category: 's1', name: 'Ep 1', url: 'http://localhost/e1.mp4', userAgent: 'Kodi'},
                       o1: {id: '1', category: 's2', name: 'Other', url: 'http://localhost/o1.mp4', userAgent: ''}}}}""")
        val grid = tab(launch(MainActivity::class.java), 3)
        assertEquals(listOf("One", "Two"), rows(grid, R.id.titlemovies))

        tap(grid, 0, R.id.channels_card)
        val open = opened(SeriesActivity::class.java)
        assertEquals("s1", open.getStringExtra("key"))
        val series = launch(SeriesActivity::class.java, open)
        assertEquals("One", series.title)
        val episodes = series.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // Only s1's episodes appear, in id order; "Other" belongs to s2 even though it also has id
        // 1.
        assertEquals(listOf("Ep 1", "Ep 2"), rows(episodes, R.id.titlemovies))

        tap(episodes, 0, R.id.channels_card)
        val play = opened(PlayerActivity::class.java)
        val video = launch(PlayerActivity::class.java, play).findViewById<VideoView>(R.id.videoView)
        // VideoView keeps the uri and headers in private fields, so they are read by reflection.
        assertEquals(Uri.parse("http://localhost/e1.mp4"), ReflectionHelpers.getField(video, "mUri"))
        assertEquals(mapOf("User-Agent" to "Kodi"), ReflectionHelpers.getField(video, "mHeaders"))

        tap(episodes, 1, R.id.channels_card)
        // The "web" user agent opens PlayerWeb with the episode url instead of the video player.
        val web = launch(PlayerWeb::class.java, opened(PlayerWeb::class.java)).findViewById<WebView>(R.id.webView)
        assertEquals("http://localhost/e2", shadowOf(web).lastLoadedUrl)
        assertEquals(true, web.settings.javaScriptEnabled)
    }
}
