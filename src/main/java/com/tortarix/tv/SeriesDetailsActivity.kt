/*
 * Shows the seasons and episodes of one series and starts playback of a chosen episode. onCreate
 * reads the device type and series extras, picks a TV or mobile layout, builds two RecyclerViews,
 * then fetches the series info from the server in the background. The response fills seasonsList,
 * selects the first season, and selectSeason copies that season's sorted episodes into
 * episodesList. Both adapters read these activity lists directly, so the lists are changed only on
 * the UI thread and each change is followed by a notify call. Clicking an episode opens
 * PlayerActivity with the episode's id and a composed display name.
 */
package com.tortarix.tv

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class SeriesDetailsActivity : AppCompatActivity() {

    /**
     * Gson maps the JSON onto these classes by field name. The episodes map is keyed by season as
     * a string, with each season's episode list as the value.
     */
    data class SeriesInfoResponse(
        val episodes: Map<String, List<EpisodeItem>>?
    )

    /**
     * Field names match the JSON keys, which is why they use snake_case. Every field is nullable
     * because Gson leaves absent keys null.
     */
    data class EpisodeItem(
        val id: String?,
        val episode_num: String?,
        val title: String?,
        val season: String?,
        val container_extension: String?,
        val info: EpisodeInfo?
    )

    data class EpisodeInfo(
        val movie_image: String?
    )

    private lateinit var tvSeriesTitle: TextView
    /**
     * Only the mobile layout is searched for this button, so it stays null on TV.
     */
    private var btnBack: ImageView? = null // For mobile
    private lateinit var rvSeasons: RecyclerView
    private lateinit var rvEpisodes: RecyclerView
    private lateinit var epsProgress: ProgressBar
    private lateinit var tvNoEpisodes: TextView

    private lateinit var seasonsAdapter: SeasonsAdapter
    private lateinit var episodesAdapter: EpisodesAdapter

    private var seriesId: String = ""
    private var seriesName: String = ""
    private var baseUrl: String = ""
    private var deviceType: String = "tv"

    private val seasonsList = ArrayList<String>()
    private val episodesList = ArrayList<EpisodeItem>()
    private var fullEpisodesMap: Map<String, List<EpisodeItem>>? = null
    private var selectedSeason: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The device type must be read before setContentView, because it decides which layout is
        // inflated.
        val prefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        deviceType = prefs.getString("DEVICE_TYPE", "tv") ?: "tv"
        baseUrl = NetworkClient.getBaseUrl(this)

        // A missing extra leaves the id empty, and the request is still sent with an empty
        // series_id.
        seriesId = intent.getStringExtra("SERIES_ID") ?: ""
        seriesName = intent.getStringExtra("SERIES_NAME") ?: "Serie"

        // Load layout dynamically
        if (deviceType == "tv") {
            setContentView(R.layout.activity_series_details_tv)
        } else {
            setContentView(R.layout.activity_series_details_mobile)
            btnBack = findViewById(R.id.btnBack)
            btnBack?.setOnClickListener {
                finish()
            }
        }

        // These lookups run after either layout is set, so both layouts must define all five ids.
        tvSeriesTitle = findViewById(R.id.tvSeriesTitle)
        rvSeasons = findViewById(R.id.rvSeasons)
        rvEpisodes = findViewById(R.id.rvEpisodes)
        epsProgress = findViewById(R.id.epsProgress)
        tvNoEpisodes = findViewById(R.id.tvNoEpisodes)

        tvSeriesTitle.text = seriesName

        // The adapters must exist before loading starts, because the response callback uses them
        // and they are lateinit.
        setupRecyclerViews()
        loadSeriesData()
    }

    private fun setupRecyclerViews() {
        // Seasons RecyclerView (Vertical on TV, Horizontal on Mobile)
        if (deviceType == "tv") {
            rvSeasons.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        } else {
            rvSeasons.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        }

        seasonsAdapter = SeasonsAdapter { season ->
            selectSeason(season)
        }
        rvSeasons.adapter = seasonsAdapter

        // Episodes RecyclerView (Grid on TV, Vertical on Mobile)
        if (deviceType == "tv") {
            // On TV, episodes form a grid of three columns.
            rvEpisodes.layoutManager = GridLayoutManager(this, 3)
        } else {
            rvEpisodes.layoutManager = LinearLayoutManager(this)
        }

        episodesAdapter = EpisodesAdapter { episode ->
            playEpisode(episode)
        }
        rvEpisodes.adapter = episodesAdapter
    }

    private fun loadSeriesData() {
        // The spinner shows and the empty message hides until a callback reports success or
        // failure.
        epsProgress.visibility = View.VISIBLE
        tvNoEpisodes.visibility = View.GONE

        val client = NetworkClient.getClient(this)
        val request = Request.Builder()
            .url("$baseUrl/api/series_info?series_id=$seriesId")
            .build()

        // enqueue runs the request off the main thread, and both callbacks arrive on a background
        // thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    epsProgress.visibility = View.GONE
                    tvNoEpisodes.visibility = View.VISIBLE
                    tvNoEpisodes.text = "Error al cargar la información de la serie."
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // This runs on OkHttp's background thread, so views are only touched inside
                // runOnUiThread. A missing body becomes "", for which Gson yields null; reading
                // episodes then throws, as does a read that breaks off, and the catch shows the
                // processing error.
                try {
                    val responseData = response.body?.string() ?: ""
                    val seriesInfo = Gson().fromJson(responseData, SeriesInfoResponse::class.java)
                    val episodesMap = seriesInfo.episodes

                    runOnUiThread {
                        epsProgress.visibility = View.GONE
                        // An empty map is treated like a null one and shows the "no episodes"
                        // message.
                        if (episodesMap != null && episodesMap.isNotEmpty()) {
                            fullEpisodesMap = episodesMap
                            seasonsList.clear()
                            
                            // Seasons are sorted by numeric value, not as text, and non-numeric
                            // keys sort as 999. Keys "10", "2", "Especial" become 2, 10, Especial.
                            // sortedBy is stable, so keys that share a value keep the map's order.
                            val sortedSeasons = episodesMap.keys.sortedBy { it.toIntOrNull() ?: 999 }
                            seasonsList.addAll(sortedSeasons)
                            seasonsAdapter.notifyDataSetChanged()

                            // Both calls are needed. setSelected only highlights the season row,
                            // while selectSeason fills the episode list.
                            if (seasonsList.isNotEmpty()) {
                                seasonsAdapter.setSelected(seasonsList[0])
                                selectSeason(seasonsList[0])
                            }
                        } else {
                            tvNoEpisodes.visibility = View.VISIBLE
                            tvNoEpisodes.text = "No se encontraron capítulos."
                        }
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        epsProgress.visibility = View.GONE
                        tvNoEpisodes.visibility = View.VISIBLE
                        tvNoEpisodes.text = "Error al procesar los datos de la serie."
                    }
                }
            }
        })
    }

    /**
     * A null map or an unknown season leaves the list empty and shows tvNoEpisodes. That view
     * keeps whatever text it had before.
     */
    private fun selectSeason(season: String) {
        selectedSeason = season
        val episodes = fullEpisodesMap?.get(season)
        episodesList.clear()
        if (episodes != null) {
            // Sort episodes by episode_num
            val sortedEpisodes = episodes.sortedBy { it.episode_num?.toIntOrNull() ?: 999 }
            episodesList.addAll(sortedEpisodes)
        }
        episodesAdapter.notifyDataSetChanged()

        if (episodesList.isEmpty()) {
            tvNoEpisodes.visibility = View.VISIBLE
        } else {
            tvNoEpisodes.visibility = View.GONE
        }
    }

    private fun playEpisode(episode: EpisodeItem) {
        // An episode without an id is ignored, so clicking it does nothing.
        val epId = episode.id ?: return
        val epNum = episode.episode_num ?: "0"
        val epTitle = episode.title ?: "Capítulo"
        val season = episode.season ?: "0"

        val sharedPrefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val sessionId = sharedPrefs.getString("SESSION_ID", "") ?: ""
        val url = "$baseUrl/playlist.m3u8?id=$epId&type=series&session_id=$sessionId"

        // For series "X", season "1", episode "2" and a null title, the name is "X - T1 E2:
        // Capítulo".
        val fullName = "$seriesName - T$season E$epNum: $epTitle"
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("STREAM_ID", epId)
            putExtra("STREAM_TYPE", "series")
            putExtra("STREAM_NAME", fullName)
        }
        startActivity(intent)
    }

    /**
     * The two animators run in parallel for 150 ms toward an absolute scale, so passing 1.0
     * returns the view to normal size from any point.
     */
    private fun animateScale(view: View, scale: Float) {
        ObjectAnimator.ofFloat(view, "scaleX", scale).setDuration(150).start()
        ObjectAnimator.ofFloat(view, "scaleY", scale).setDuration(150).start()
    }

    // ==========================================
    // Seasons Adapter
    // ==========================================
    inner class SeasonsAdapter(private val onSeasonClick: (String) -> Unit) :
        RecyclerView.Adapter<SeasonsAdapter.SeasonViewHolder>() {

        /**
         * This highlight state belongs to the adapter and is separate from the activity field with
         * the same name.
         */
        private var selectedSeason: String? = null

        /**
         * Rebinding every row clears the old highlight and sets the new one.
         */
        fun setSelected(season: String) {
            selectedSeason = season
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_season, parent, false)
            return SeasonViewHolder(view)
        }

        override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
            val season = seasonsList[position]
            holder.tvName.text = "Temp $season"
            
            // Each bind sets true or false explicitly, so a recycled row never keeps another
            // season's selection.
            holder.tvName.isSelected = (season == selectedSeason)

            if (deviceType == "tv") {
                // Listeners are reassigned on each bind, which replaces those left on a recycled
                // view.
                holder.tvName.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        animateScale(v, 1.05f)
                    } else {
                        animateScale(v, 1.0f)
                    }
                }
            }

            // The row highlights itself first, then tells the activity to load that season's
            // episodes.
            holder.tvName.setOnClickListener {
                setSelected(season)
                onSeasonClick(season)
            }
        }

        override fun getItemCount(): Int = seasonsList.size

        inner class SeasonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The root view of item_season must itself be a TextView, or this cast throws.
             */
            val tvName: TextView = view as TextView
        }
    }

    // ==========================================
    // Episodes Adapter
    // ==========================================
    inner class EpisodesAdapter(private val onEpClick: (EpisodeItem) -> Unit) :
        RecyclerView.Adapter<EpisodesAdapter.EpViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpViewHolder {
            // TV and mobile each inflate their own item layout, and both must contain the three
            // ids in EpViewHolder.
            val layout = if (deviceType == "tv") R.layout.item_episode_tv else R.layout.item_episode_mobile
            val view = LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)
            return EpViewHolder(view)
        }

        override fun onBindViewHolder(holder: EpViewHolder, position: Int) {
            val ep = episodesList[position]
            
            // A null number gives "Capítulo " with nothing after it.
            holder.tvEpNum.text = "Capítulo ${ep.episode_num ?: ""}"
            holder.tvEpTitle.text = ep.title ?: "Sin título"

            // Load thumbnail
            val thumb = ep.info?.movie_image ?: ""
            // A value starting with "http" is used as-is. Any other non-empty value is treated as
            // a path and appended to a fixed image base URL at width 300. An empty value means
            // there is no thumbnail.
            val fullThumb = if (thumb.isNotEmpty()) {
                if (thumb.startsWith("http")) thumb else "https://image.tmdb.org/t/p/w300$thumb"
            } else {
                ""
            }

            if (fullThumb.isNotEmpty()) {
                // Glide is tied to the activity's lifecycle and shows the card background while
                // the image loads.
                Glide.with(this@SeriesDetailsActivity)
                    .load(fullThumb)
                    .placeholder(R.drawable.selector_card_bg)
                    .into(holder.ivThumbnail)
            } else {
                // Setting the drawable here keeps a recycled row from showing the previous
                // episode's image.
                holder.ivThumbnail.setImageResource(R.drawable.selector_card_bg)
            }

            if (deviceType == "tv") {
                holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        // The focused card uses a black title and the unfocused card a white one.
                        holder.tvEpTitle.setTextColor(getColor(android.R.color.black))
                        animateScale(v, 1.05f)
                    } else {
                        holder.tvEpTitle.setTextColor(getColor(android.R.color.white))
                        animateScale(v, 1.0f)
                    }
                }
            }

            holder.itemView.setOnClickListener {
                // The episode is captured when the row is bound, so the click plays the item that
                // row currently shows.
                onEpClick(ep)
            }
        }

        override fun getItemCount(): Int = episodesList.size

        inner class EpViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvEpNum: TextView = view.findViewById(R.id.tvEpNumber)
            val tvEpTitle: TextView = view.findViewById(R.id.tvEpTitle)
            val ivThumbnail: ImageView = view.findViewById(R.id.ivEpThumbnail)
        }
    }
}
