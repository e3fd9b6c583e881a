package com.live.sarhantv

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.live.sarhantv.ui.ChannelsActivity
import com.live.sarhantv.ui.FindSearch
import com.live.sarhantv.ui.LiveActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Shared set-up: the device reports a signing certificate that is not the app's own, and the
 * Firebase stand-ins serve the data file that a test writes (org.json reads it leniently).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("0102"))
        System.clearProperty("firebase.data")
    }

    /** The screens' polling threads end when interrupted; those of a finished test are ended here. */
    @After
    fun endPolling() = Thread.getAllStackTraces().keys
        .filter { it.javaClass.name.startsWith("com.live.sarhantv.") }.forEach { it.interrupt() }

    fun data(json: String) {
        val file = File.createTempFile("firebase", ".json")
        file.deleteOnExit()
        file.writeText(json)
        System.setProperty("firebase.data", file.path)
    }

    /** The screens that poll the guards and start the ads. */
    val screens = listOf(MainActivity::class.java, FindSearch::class.java, ChannelsActivity::class.java,
        LiveActivity::class.java)

    /** A screen with the "key" extra that the channel and live screens read. */
    fun <T : Activity> build(screen: Class<T>) = Robolectric.buildActivity(screen, Intent(app, screen).putExtra("key", "k"))

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    fun started(): Intent = shadowOf(app).nextStartedActivity

    /** The intent of the screen that was just opened, which must be of this type. */
    fun opened(type: Class<*>): Intent = started().also { assertEquals(type.name, it.component!!.className) }

    fun rows(list: RecyclerView, textId: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId).text.toString() }

    fun tap(list: RecyclerView, row: Int, cardId: Int) = list.getChildAt(row).findViewById<android.view.View>(cardId).performClick()

    /** A page that is removed before its first snapshot arrives. */
    fun leaveBeforeTheList(page: Fragment) {
        val pages = launch(MainActivity::class.java).supportFragmentManager
        pages.beginTransaction().add(page, null).commitNow()
        pages.beginTransaction().remove(page).commitNow()
        idle()
    }

    /** The list on the main screen's tab at this position, paged to as a user would. */
    fun tab(main: MainActivity, position: Int): RecyclerView {
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = position
        idle()
        return main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$position")!!
            .requireView().findViewById(R.id.recyclerView)
    }
}
