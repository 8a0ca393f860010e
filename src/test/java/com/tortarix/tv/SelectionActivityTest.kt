package com.tortarix.tv

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The hub, started as the host starts it. */
@RunWith(RobolectricTestRunner::class)
class SelectionActivityTest {

    @Test
    fun hubShowsTheAccountAndOpensEachSection() {
        for (type in listOf("tv", "mobile")) {
            startApp(type)
            signIn("luis", "luis123")
            val hub = launch(SelectionActivity::class.java)
            val name = hub.findViewById<TextView>(R.id.tvProfileName)
            waitUntil { name.text == "luis" }
            // luis is the account without an expiry date, so the no-expiry text is expected here.
            assertEquals("Sin vencimiento", hub.findViewById<TextView>(R.id.tvProfileExpiry).text.toString())
            assertEquals("Pantallas: 1", hub.findViewById<TextView>(R.id.tvProfileScreens).text.toString())
            assertEquals(portal.baseUrl.removePrefix("http://"), hub.findViewById<TextView>(R.id.tvProfileServer).text.toString())

            // Each tile's intent is collected with nextStarted before the next click, so the three
            // intents come back in tile order.
            val sections = listOf(R.id.btnLive, R.id.btnMovies, R.id.btnSeries).map { tile ->
                hub.findViewById<LinearLayout>(tile).performClick()
                nextStarted(hub)
            }
            assertEquals(List(3) { MainActivity::class.java.name }, sections.map { it.component!!.className })
            assertEquals(listOf("live", "vod", "series"), sections.map { it.getStringExtra("SECTION_TYPE") })
            // MainActivity opens on the section the tile asked for.
            val main = open(sections.last())
            val categories = main.findViewById<RecyclerView>(R.id.rvCategories)
            // The last tile is series, so its first categories should be Drama and Estrenos, not
            // the live ones.
            waitUntil { categories.texts(R.id.tvCategoryName) == listOf("Drama", "Estrenos") }

            hub.findViewById<Button>(R.id.btnSearch).performClick()
            assertEquals(SearchActivity::class.java.name, nextStarted(hub).component!!.className)

            hub.findViewById<Button>(R.id.btnSettings).performClick()
            assertEquals(LoginActivity::class.java.name, nextStarted(hub).component!!.className)
            assertTrue(hub.isFinishing)
            // Settings should leave CookiePrefs empty. That is why the hub launched next has no
            // session for the portal to accept.
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("CookiePrefs", Context.MODE_PRIVATE).all.isEmpty())

            // Signed out, the portal refuses the profile: the hub shows it is connected, and stays up.
            val signedOut = launch(SelectionActivity::class.java).findViewById<TextView>(R.id.tvProfileExpiry)
            waitUntil { signedOut.text == "DigiTV Conectado" }
        }
    }
}
