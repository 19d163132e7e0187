package com.beldetor.glng

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldetor.glng.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: MainActivity opens on the feed with its status card, and the bottom navigation
 * switches to the games. Prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsOnFeedAndSwitchesToGames() {
        TestApp.prepare()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.status)
        TestApp.waitFor { status.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.status_none), status.text.toString())
        println("First screen: " + TestApp.texts(activity.window.decorView))

        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.configureGamesFragment
        TestApp.waitFor { activity.findViewById<RecyclerView>(R.id.recycler_view) != null }
    }
}
