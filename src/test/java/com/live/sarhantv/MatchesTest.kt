/*
 * Tests the matches tab and the event channels screen against data for today's date. The times are
 * set relative to the clock, so each match falls in a different state. Rows are expected in
 * start-time order, and tapping one opens LiveActivity with that match's channels in cid order.
 * The h1200dp qualifier gives a tall screen, so all four rows are laid out as children.
 */
package com.live.sarhantv

import android.view.View
import android.widget.ProgressBar
import com.live.sarhantv.fragemnt.MatchesFragemnt
import com.live.sarhantv.ui.LiveActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Config(qualifiers = "h1200dp")
class MatchesTest : AppTest() {
    @Test
    fun statusFollowsTheClockAndATapOpensTheEventChannels() {
        // Seconds, the unit of startTime and endTime in the data.
        val now = System.currentTimeMillis() / 1000
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        // channelsID links a match to the event_channels entries whose cat equals it, for example
        // "ev-Live".
        fun match(team: String, start: Long, end: Long, leg: String) =
            "{team_name1: '$team', team_name2: 'B', startTime: '${now + start}', endTime: '${now + end}', leg: '$leg', channelsID: 'ev-$team'}"
        data("""{firestore: {
            'event/all/$today': {m4: ${match("Later", 7200, 12600, "Cup")}, m2: ${match("Live", -1800, 3600, "")},
                                 m3: ${match("Soon", 600, 6000, "Cup")}, m1: ${match("Done", -10800, -7200, "Cup")}},
            event_channels: {x: {cid: '2', cat: 'ev-Live', name: 'Two'}, y: {cid: '1', cat: 'ev-Live', name: 'One'},
                             z: {cid: '0', cat: 'ev-Done', name: 'Other'}}}}""")
        val main = launch(MainActivity::class.java)
        val list = tab(main, 1)
        assertEquals(listOf("Done", "Live", "Soon", "Later"), rows(list, R.id.team1))
        // Later starts in two hours and is shown as its start time in the default locale's 12-hour
        // format; Soon, ten minutes away, gets a fixed label instead.
        val later = SimpleDateFormat("hh:mm a").format(Date((now + 7200) * 1000))
        assertEquals(listOf("انتهت المباراة", "جارية حاليا", "تبدأ قريبًا", later), rows(list, R.id.status))
        // The header is hidden only for Live, the one row with an empty leg.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE),
            (0 until 4).map { list.getChildAt(it).findViewById<View>(R.id.header).visibility })

        tap(list, 1, R.id.CardMatches)
        val open = opened(LiveActivity::class.java)
        val live = launch(LiveActivity::class.java, open)
        // The title joins both team names around "X".
        assertEquals("Live X B", live.title)
        // Only the two ev-Live channels appear, One (cid 1) before Two (cid 2).
        assertEquals(listOf("One", "Two"), rows(live.findViewById(R.id.recyclerView), R.id.name))
        // a stopped screen stays stopped
        assertTrue(Robolectric.buildActivity(LiveActivity::class.java, open).setup().pause().stop().get()
            .supportFragmentManager.isStateSaved)
    }

    @Test
    fun aDayWithoutMatchesEndsTheSpinner() {
        // With no data at all, the empty snapshot must still hide the spinner.
        val list = tab(launch(MainActivity::class.java), 1)
        assertEquals(View.GONE, (list.parent as View).findViewById<ProgressBar>(R.id.progress).visibility)
    }

    @Test
    fun aMatchesPageLeftBeforeItsListArrives() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        data("{firestore: {'event/all/$today': {m1: {team_name1: 'A', startTime: '1', endTime: '2'}}}}")
        leaveBeforeTheList(MatchesFragemnt())
    }
}
