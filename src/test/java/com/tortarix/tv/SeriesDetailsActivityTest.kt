/*
 * Launches SeriesDetailsActivity directly with SERIES_ID and SERIES_NAME extras and checks the
 * seasons, episodes and play intent it builds from the portal's series info. The first test
 * repeats this for both device types. The second covers a series with no episodes and a refused
 * connection.
 */
package com.tortarix.tv

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SeriesDetailsActivityTest {

    /**
     * Starts the screen as the grid would, with only the two extras the screen reads.
     */
    private fun details(id: String, name: String) = launch(
        SeriesDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SeriesDetailsActivity::class.java).putExtra("SERIES_ID", id).putExtra("SERIES_NAME", name)
    )

    @Test
    fun seasonsAndEpisodesAreSortedAndAnEpisodePlays() {
        for (type in listOf("tv", "mobile")) {
            startApp(type)
            signIn()
            val details = details("301", "La Casa del Río")
            assertEquals("La Casa del Río", details.findViewById<TextView>(R.id.tvSeriesTitle).text.toString())
            val seasons = details.findViewById<RecyclerView>(R.id.rvSeasons)
            val episodes = details.findViewById<RecyclerView>(R.id.rvEpisodes)
            // Seasons should come in numeric order, with the non-numeric one last. Temp 10 follows
            // Temp 2, although plain text order would put "10" before "2".
            waitUntil { seasons.texts() == listOf("Temp 1", "Temp 2", "Temp 10", "Temp Especiales") && episodes.childCount == 2 }
            // Before any click, the first season should be selected and its two episodes shown.
            assertEquals(listOf(true, false, false, false), (0 until 4).map { seasons.getChildAt(it).isSelected })
            assertEquals(listOf("Capítulo 1", "Capítulo 2"), episodes.texts(R.id.tvEpNumber))
            assertEquals(listOf("El regreso", "La herencia"), episodes.texts(R.id.tvEpTitle))

            // In the order checked above, index 2 is Temp 10.
            seasons.getChildAt(2).performClick()
            waitUntil { episodes.texts(R.id.tvEpTitle) == listOf("Otra década", "Diez años después") }
            assertEquals(listOf(false, false, true, false), (0 until 4).map { seasons.getChildAt(it).isSelected })

            episodes.getChildAt(0).performClick()
            val play = nextStarted(details)
            assertEquals(PlayerActivity::class.java.name, play.component!!.className)
            // The stream id is the episode's own id, 3101, not the series id 301. The name joins
            // the series title, T and the season, E and the episode number, and the episode title.
            assertEquals(listOf("3101", "series", "La Casa del Río - T10 E1: Otra década"), listOf("STREAM_ID", "STREAM_TYPE", "STREAM_NAME").map { play.getStringExtra(it) })
        }
    }

    @Test
    fun emptySeriesAndConnectionErrorsShowTheirMessages() {
        startApp("mobile")
        signIn()
        // The portal sends an empty episodes object for a series that has none in its data, and
        // the screen should say so.
        val empty = details("303", "Próximamente")
        val message = empty.findViewById<TextView>(R.id.tvNoEpisodes)
        waitUntil { message.text == "No se encontraron capítulos." }
        empty.findViewById<ImageView>(R.id.btnBack).performClick()
        assertTrue(empty.isFinishing)

        // A refused port should lead to the load-error message instead of the empty-series
        // message.
        startApp("tv", baseUrl = "http://127.0.0.1:1")
        val offline = details("301", "La Casa del Río").findViewById<TextView>(R.id.tvNoEpisodes)
        waitUntil { offline.text == "Error al cargar la información de la serie." }
    }
}
