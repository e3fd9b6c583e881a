// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for
// layout activity_main; Kotlin 2 has no such plugin.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.live.sarhantv.R

val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)

val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
