/*
 * Runs the app's launch path under Robolectric as a manual entry point and prints what the main
 * screen shows instead of asserting. It starts the launcher activity from the manifest and idles
 * two seconds so the splash opens its next screen. It then builds that screen from the captured
 * intent and prints the tab titles, the rows of the first list found and the latest toast.
 */
package com.live.sarhantv

import android.content.pm.Signature
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The start, with Robolectric as the host: mvn test -Dtest=Start -Dfirebase.data=sample-data.json
 * (mvn test leaves it out). It does the launcher's part and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // A device always reports a signing certificate; this one is not the expected one.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("0102"))
        // The launcher intent comes from the manifest, so no activity class is named here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(
            Class.forName(launch.component!!.className).asSubclass(AppCompatActivity::class.java), launch
        ).setup().get()
        // Two seconds of main-looper time let the splash start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(
            Class.forName(next.component!!.className).asSubclass(AppCompatActivity::class.java), next
        ).setup().get()
        // Half a second lets posted work run, such as the lists' first rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        println("screen: ${main.javaClass.simpleName}")
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        println("tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text!! })
        // The first recyclerView in the hierarchy, which the print below labels with the selected
        // tab's title.
        val rows = main.findViewById<RecyclerView>(R.id.recyclerView)
        println("first tab (${tabs.getTabAt(tabs.selectedTabPosition)!!.text}):")
        for (i in 0 until rows.childCount) {
            println("  " + rows.getChildAt(i).findViewById<TextView>(R.id.channel_name).text)
        }
        println("toast: ${ShadowToast.getTextOfLatestToast()}")
    }
}
