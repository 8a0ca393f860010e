package com.tortarix.tv

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

/** Browsing the catalog in MainActivity and playing from its grid, in both device types. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    /**
     * Polls until both lists equal the given names in order. An extra row, a missing row or a row
     * left over from the previous category keeps it waiting until waitUntil's 10-second deadline
     * fails the test.
     */
    private fun MainActivity.waitFor(categories: List<String>, streams: List<String>) {
        val rvCategories = findViewById<RecyclerView>(R.id.rvCategories)
        val rvStreams = findViewById<RecyclerView>(R.id.rvStreams)
        waitUntil { rvCategories.texts(R.id.tvCategoryName) == categories && rvStreams.texts(R.id.tvStreamName) == streams }
    }

    /** Signs in and opens MainActivity, which starts on the live section's first category. */
    private fun openLiveCatalog(type: String): MainActivity {
        // startApp clears NetworkClient's client and cookie jar, so signIn has to follow it to get
        // a fresh session before the catalog is requested.
        startApp(type)
        signIn()
        return launch(MainActivity::class.java).apply {
            // MainActivity should show this on its own, with nothing clicked: the live section
            // with its first category, Noticias.
            waitFor(listOf("Noticias", "Deportes", "Música"), listOf("Noticias 24 Horas", "Noche Informativa"))
        }
    }

    /**
     * Switching tabs should replace both lists: the series categories, and the streams of the
     * first one, Drama.
     */
    private fun MainActivity.openSeriesTab() {
        findViewById<LinearLayout>(R.id.tabSeries).performClick()
        waitFor(listOf("Drama", "Estrenos"), listOf("La Casa del Río", "Noticias de Medianoche"))
    }

    /**
     * Finds the laid-out category row whose text is the name. It assumes each row is a TextView,
     * and first throws NoSuchElementException when no row matches.
     */
    private fun MainActivity.category(name: String): TextView =
        findViewById<RecyclerView>(R.id.rvCategories).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.first { it.text == name } }

    @Test
    fun tabsLoadTheirSectionsAndCategoriesTheirStreams() {
        for (type in listOf("tv", "mobile")) {
            val main = openLiveCatalog(type)
            main.category("Deportes").performClick()
            main.waitFor(listOf("Noticias", "Deportes", "Música"), listOf("Deportes en Vivo"))
            main.category("Música").performClick()
            val noStreams = main.findViewById<TextView>(R.id.tvNoStreams)
            waitUntil { noStreams.visibility == View.VISIBLE }
            assertEquals("No hay contenido disponible.", noStreams.text.toString())
            // Only the mobile run checks that the picked category is marked selected.
            if (type == "mobile") assertTrue(main.category("Música").isSelected)

            // Deportes answers only after Música was picked: its late answer leaves the grid alone.
            val held = CountDownLatch(1)
            // Copies the app's client and adds an interceptor that parks any request for
            // category_id 2 until the latch opens. This makes the Deportes answer arrive after the
            // Música answer.
            val client = NetworkClient.getClient(main).newBuilder().addInterceptor { chain ->
                if (chain.request().url.queryParameter("category_id") == "2") held.await()
                chain.proceed(chain.request())
            }.build()
            // Puts the held client into NetworkClient's private static field by reflection, so
            // MainActivity's next requests use it. The next startApp sets the field back to null.
            NetworkClient::class.java.getDeclaredField("client").apply { isAccessible = true }.set(null, client)
            main.category("Deportes").performClick()
            main.category("Música").performClick()
            waitUntil { noStreams.visibility == View.VISIBLE }
            held.countDown()
            // Releasing the latch lets Deportes finish. Waiting for no running calls and then
            // idling the looper ensures its callback has run. An itemCount of 0 then means the
            // late answer was ignored, not still on its way.
            waitUntil { client.dispatcher.runningCallsCount() == 0 }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, main.findViewById<RecyclerView>(R.id.rvStreams).adapter!!.itemCount)

            main.findViewById<LinearLayout>(R.id.tabMovies).performClick()
            main.waitFor(listOf("Acción", "Comedia"), listOf("Misión Explosiva", "El Último Golpe"))
            main.openSeriesTab()
            // On tv, moving focus onto a category should load its streams just as a click does.
            if (type == "tv") {
                main.category("Estrenos").requestFocus()
                main.waitFor(listOf("Drama", "Estrenos"), listOf("Próximamente"))
            }
        }
    }

    @Test
    fun catalogShowsAConnectionError() {
        // Port 1 on the loopback address is expected to refuse the connection. The request fails
        // before any HTTP exchange, and the error text appears with the spinner hidden.
        startApp("mobile", baseUrl = "http://127.0.0.1:1")
        val main = launch(MainActivity::class.java)
        val noStreams = main.findViewById<TextView>(R.id.tvNoStreams)
        waitUntil { noStreams.text.startsWith("Error al conectar: ") }
        assertEquals(View.GONE, main.findViewById<ProgressBar>(R.id.streamsProgress).visibility)

        // The connection drops while the categories are read.
        startApp("tv", baseUrl = droppingPortal("/api/categories"))
        // droppingPortal sends headers promising 100 bytes, then one byte, then closes. Reading
        // the categories therefore fails mid-body, and the test only checks that the spinner goes
        // away.
        val dropped = launch(MainActivity::class.java).findViewById<ProgressBar>(R.id.streamsProgress)
        waitUntil { dropped.visibility == View.GONE }
    }

    @Test
    fun gridItemsOpenThePlayerOrTheSeriesDetails() {
        for (type in listOf("tv", "mobile")) {
            val main = openLiveCatalog(type)
            // The first live row is Noticias 24 Horas, so the player intent has to carry id 101,
            // type live and that name.
            main.findViewById<RecyclerView>(R.id.rvStreams).getChildAt(0).performClick()
            val play = nextStarted(main)
            assertEquals(PlayerActivity::class.java.name, play.component!!.className)
            assertEquals(listOf("101", "live", "Noticias 24 Horas"), listOf("STREAM_ID", "STREAM_TYPE", "STREAM_NAME").map { play.getStringExtra(it) })

            // The player asks the stand-in for the stream's playlist in the saved session.
            val player = open(play)
            // The Robolectric shadow records the VideoView's URI and prepared listener without
            // playing anything. This lets the test read the URL and fire onPrepared itself.
            val video = shadowOf(player.findViewById<VideoView>(R.id.playerView))
            // Built from the same BASE_URL and SESSION_ID the player reads, this matches only if
            // login saved the session id.
            val url = "${portal.baseUrl}/playlist.m3u8?id=101&type=live&session_id=${appPrefs().getString("SESSION_ID", null)}"
            assertEquals(url, video.videoURIString)
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                assertEquals(200, it.code)
                assertTrue(it.body!!.string().startsWith("#EXTM3U"))
            }
            // Calling the listener by hand acts as the video becoming ready, which should hide the
            // player's spinner.
            video.onPreparedListener.onPrepared(null)
            assertEquals(View.GONE, player.findViewById<ProgressBar>(R.id.playerProgress).visibility)

            main.openSeriesTab()
            // Index 1 of the series grid is Noticias de Medianoche, which should open the details
            // screen with its series id instead of the player.
            main.findViewById<RecyclerView>(R.id.rvStreams).getChildAt(1).performClick()
            val details = nextStarted(main)
            assertEquals(SeriesDetailsActivity::class.java.name, details.component!!.className)
            assertEquals(listOf("302", "Noticias de Medianoche"), listOf("SERIES_ID", "SERIES_NAME").map { details.getStringExtra(it) })
        }
    }
}
