package com.tortarix.tv

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Test
    fun searchFiltersAllSectionsAndOpensResultsByType() {
        for (type in listOf("tv", "mobile")) {
            startApp(type)
            signIn()
            val search = launch(SearchActivity::class.java)
            val query = search.findViewById<EditText>(R.id.etSearch)
            val message = search.findViewById<TextView>(R.id.tvNoResults)
            val results = search.findViewById<RecyclerView>(R.id.rvSearchResults)
            waitUntil { message.text == "Ingresa algo para buscar en DigiTV" }

            // A single letter plus a space should give the too-short message at once, before any
            // rows appear, so it is checked without waiting.
            query.setText("n ")
            assertEquals("Escribe al menos 2 letras para buscar...", message.text.toString())

            // Upper-case NOCHE should match names that contain noche in any case, including
            // Medianoche, from the live, vod and series sections.
            query.setText("NOCHE")
            waitUntil { results.childCount == 3 }
            // The names are compared as a set, since this test fixes no order for the results.
            assertEquals(setOf("Noche Informativa", "Noche de Risas", "Noticias de Medianoche"), results.texts(R.id.tvStreamName).toSet())
            assertEquals(View.GONE, message.visibility)

            // Rows are located by name for the same reason: their positions are not fixed.
            val names = results.texts(R.id.tvStreamName)
            results.getChildAt(names.indexOf("Noche de Risas")).performClick()
            val play = nextStarted(search)
            assertEquals(PlayerActivity::class.java.name, play.component!!.className)
            // The vod result Noche de Risas goes to the player with its own id and type. The
            // series result just below goes to the details screen instead.
            assertEquals(listOf("202", "vod"), listOf("STREAM_ID", "STREAM_TYPE").map { play.getStringExtra(it) })
            results.getChildAt(names.indexOf("Noticias de Medianoche")).performClick()
            val details = nextStarted(search)
            assertEquals(SeriesDetailsActivity::class.java.name, details.component!!.className)
            assertEquals("302", details.getStringExtra("SERIES_ID"))

            query.setText("zzz")
            assertEquals("No se encontraron resultados para: 'zzz'", message.text.toString())
            search.findViewById<ImageView>(R.id.btnBack).performClick()
            assertTrue(search.isFinishing)
        }
    }

    @Test
    fun searchSaysWhenNoCatalogLoads() {
        // With nothing listening on port 1, no catalog loads, and the failure message should
        // replace the prompt.
        startApp("tv", baseUrl = "http://127.0.0.1:1")
        val message = launch(SearchActivity::class.java).findViewById<TextView>(R.id.tvNoResults)
        waitUntil { message.text == "No se pudieron cargar los catálogos del servidor." }

        // Every section's connection drops while its streams are read.
        startApp("tv", baseUrl = droppingPortal("/api/streams"))
        val dropped = launch(SearchActivity::class.java).findViewById<TextView>(R.id.tvNoResults)
        waitUntil { dropped.text == "No se pudieron cargar los catálogos del servidor." }
    }
}
