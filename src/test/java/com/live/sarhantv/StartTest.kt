/*
 * Checks that the splash starts MainActivity and that the main screen's four tabs carry, in order,
 * the titles tab_text_2, tab_text_1, tab_text_3 and tab_text_4.
 */
package com.live.sarhantv

import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {
    @Test
    fun splashFadesIntoMainWithFourTitledTabs() {
        // Robolectric runs the splash's fade to its end as the screen becomes visible
        launch(SplashActivity::class.java)
        // opened() fails unless the started intent targets MainActivity.
        val next = opened(MainActivity::class.java)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        val titles = listOf(R.string.tab_text_2, R.string.tab_text_1, R.string.tab_text_3, R.string.tab_text_4)
        assertEquals(titles.map { main.getString(it) }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
    }
}
