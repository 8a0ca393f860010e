/*
 * Loads the stream catalogs of three sections from the server when the screen opens, merges them
 * into one in-memory list, and filters that list by name as the user types. onCreate reads the
 * stored device type, which sets the orientation, the grid width and the item layout. It then
 * starts three asynchronous requests whose callbacks append to allStreamsList under a lock and
 * report to checkProgress. Each text change rebuilds filteredStreamsList, which the inner adapter
 * reads directly. Tapping a result opens either a series detail screen or the player, depending on
 * the item's type.
 */
package com.tortarix.tv

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class SearchActivity : AppCompatActivity() {

    /**
     * Lazy, so the URL is read only on first use, which is inside loadAllCatalogs, after the
     * Activity has a context.
     */
    private val baseUrl by lazy { NetworkClient.getBaseUrl(this) }
    /**
     * onCreate overwrites this from preferences before setupRecycler and the adapter read it.
     */
    private var deviceType = "tv"

    /**
     * Appended to from OkHttp callback threads, so every read and write that can overlap them
     * locks on this list itself.
     */
    private val allStreamsList = ArrayList<StreamItem>()
    /**
     * The adapter indexes this list directly, so every change to it must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private val filteredStreamsList = ArrayList<StreamItem>()

    private lateinit var etSearch: EditText
    private lateinit var btnBack: ImageView
    private lateinit var rvSearchResults: RecyclerView
    private lateinit var searchProgress: ProgressBar
    private lateinit var tvNoResults: TextView
    private lateinit var streamAdapter: SearchStreamAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Leer prefs
        val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        // Any stored value other than "tv" counts as non-tv, which gives portrait, three columns
        // and the mobile item layout.
        deviceType = prefs.getString("DEVICE_TYPE", "tv") ?: "tv"

        if (deviceType == "tv") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_search)

        etSearch = findViewById(R.id.etSearch)
        btnBack = findViewById(R.id.btnBack)
        rvSearchResults = findViewById(R.id.rvSearchResults)
        searchProgress = findViewById(R.id.searchProgress)
        tvNoResults = findViewById(R.id.tvNoResults)

        btnBack.setOnClickListener { finish() }

        // The adapter must exist before the text listener below is added, because performFilter
        // notifies streamAdapter, and a lateinit read before assignment throws.
        setupRecycler()
        loadAllCatalogs()

        // Listener en tiempo real: filtra con cada cambio de texto
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Because of the trim, input of "  ab " counts as two letters.
                val query = s.toString().trim()
                performFilter(query)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setupRecycler() {
        // Six columns on tv and three otherwise, matching the item layout chosen in
        // onCreateViewHolder.
        val spanCount = if (deviceType == "tv") 6 else 3
        rvSearchResults.layoutManager = GridLayoutManager(this, spanCount)
        streamAdapter = SearchStreamAdapter { stream ->
            playStream(stream)
        }
        rvSearchResults.adapter = streamAdapter
    }

    private fun loadAllCatalogs() {
        searchProgress.visibility = View.VISIBLE
        tvNoResults.visibility = View.GONE
        // Counts failed and successful sections alike, so the spinner hides once all three have
        // answered, even if some failed.
        // The sections answer on separate OkHttp threads, so the count is atomic.
        val completedCalls = AtomicInteger()
        // checkProgress receives sections.size as its total, so adding a section here also raises
        // the completion threshold.
        val sections = listOf("live", "vod", "series")
        val client = NetworkClient.getClient(this)

        for (section in sections) {
            val url = "$baseUrl/api/streams?type=$section"
            val request = Request.Builder().url(url).build()
            
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A failed request still counts as answered, so a network error cannot leave
                    // the spinner showing.
                    checkProgress(completedCalls.incrementAndGet(), sections.size)
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read in full before the response is closed. A missing body
                    // becomes "", which Gson parses to null; that exception, or a read that breaks
                    // off, is caught below, so that section adds nothing but still counts as
                    // completed.
                    try {
                        val jsonString = response.body?.string() ?: ""
                        response.close()
                        val type = object : TypeToken<List<StreamItem>>() {}.type
                        // Sections are appended in whatever order their responses arrive, so the
                        // order of the combined list is not fixed.
                        val items: List<StreamItem> = Gson().fromJson(jsonString, type)
                        synchronized(allStreamsList) {
                            allStreamsList.addAll(items)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // This sits after the try/catch, so each response adds exactly one to the
                    // count whether or not parsing succeeded.
                    checkProgress(completedCalls.incrementAndGet(), sections.size)
                }
            })
        }
    }

    /**
     * Called on OkHttp threads. Only the call that brings the count to the total touches the UI,
     * through runOnUiThread. With three sections, counts 1 and 2 do nothing and count 3 hides the
     * spinner.
     */
    private fun checkProgress(completed: Int, total: Int) {
        if (completed >= total) {
            runOnUiThread {
                searchProgress.visibility = View.GONE
                // An empty list here means every section either failed or returned no items.
                if (allStreamsList.isEmpty()) {
                    tvNoResults.text = "No se pudieron cargar los catálogos del servidor."
                    tvNoResults.visibility = View.VISIBLE
                } else {
                    tvNoResults.text = "Ingresa algo para buscar en DigiTV"
                    tvNoResults.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Runs on the UI thread from the TextWatcher. The old matches are cleared first, so both the
     * short-query path and the search path start from an empty list.
     */
    private fun performFilter(query: String) {
        filteredStreamsList.clear()
        
        // A single letter such as "a" empties the grid and shows a prompt instead of matching.
        if (query.length < 2) {
            runOnUiThread {
                streamAdapter.notifyDataSetChanged()
                tvNoResults.text = "Escribe al menos 2 letras para buscar..."
                tvNoResults.visibility = View.VISIBLE
            }
            return
        }

        // The lock is needed because callbacks may still be appending. A search typed before
        // loading ends covers only the sections that have arrived, and it is not rerun when later
        // sections arrive.
        synchronized(allStreamsList) {
            for (item in allStreamsList) {
                // Filtro de contiene (insensible a mayúsculas/minúsculas)
                if (item.name.contains(query, ignoreCase = true)) {
                    filteredStreamsList.add(item)
                }
            }
        }

        runOnUiThread {
            streamAdapter.notifyDataSetChanged()
            if (filteredStreamsList.isEmpty()) {
                tvNoResults.text = "No se encontraron resultados para: '$query'"
                tvNoResults.visibility = View.VISIBLE
            } else {
                tvNoResults.visibility = View.GONE
            }
        }
    }

    private fun playStream(stream: StreamItem) {
        // An item with no type is treated as live, and that value is passed on to the player.
        val finalType = stream.type ?: "live"
        if (finalType == "series") {
            val intent = Intent(this, SeriesDetailsActivity::class.java).apply {
                putExtra("SERIES_ID", stream.stream_id)
                putExtra("SERIES_NAME", stream.name)
            }
            startActivity(intent)
        } else {
            val intent = Intent(this, PlayerActivity::class.java).apply {
                putExtra("STREAM_ID", stream.stream_id)
                putExtra("STREAM_TYPE", finalType)
                putExtra("STREAM_NAME", stream.name)
            }
            startActivity(intent)
        }
    }

    /**
     * Declared inner so it reads the activity's filteredStreamsList and deviceType; it holds no
     * list of its own.
     */
    inner class SearchStreamAdapter(private val onClick: (StreamItem) -> Unit) : RecyclerView.Adapter<SearchStreamAdapter.StreamViewHolder>() {

        inner class StreamViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgCover: ImageView = view.findViewById(R.id.imgStreamCover)
            val tvName: TextView = view.findViewById(R.id.tvStreamName)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamViewHolder {
            val layout = if (deviceType == "tv") R.layout.item_stream_tv else R.layout.item_stream_mobile
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return StreamViewHolder(view)
        }

        override fun onBindViewHolder(holder: StreamViewHolder, position: Int) {
            val item = filteredStreamsList[position]
            holder.tvName.text = item.name
            // The cover is preferred and stream_icon is the fallback. The logo shows while the
            // image loads and also when loading fails.
            val url = item.cover ?: item.stream_icon ?: ""
            Glide.with(this@SearchActivity).load(url).placeholder(R.drawable.logo).error(R.drawable.logo).into(holder.imgCover)

            // Set only on tv, where D-pad focus drives selection: a focused item turns its text
            // black and grows by 8 percent, and losing focus restores white text and scale 1.0.
            // Holders are recycled, so the listener is set again on every bind.
            if (deviceType == "tv") {
                holder.itemView.setOnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        holder.tvName.setTextColor(getColor(android.R.color.black))
                        animateScale(view, 1.08f)
                    } else {
                        holder.tvName.setTextColor(getColor(android.R.color.white))
                        animateScale(view, 1.0f)
                    }
                }
            }
            // Captures the item bound at this moment, so a click opens the stream this holder
            // currently shows.
            holder.itemView.setOnClickListener { onClick(item) }
        }

        override fun getItemCount() = filteredStreamsList.size
    }

    /**
     * Both axes animate over 150 ms from their current value to an absolute target, so repeated
     * focus changes return the item to 1.0 rather than compounding.
     */
    private fun animateScale(view: View, scale: Float) {
        val duration = 150L
        ObjectAnimator.ofFloat(view, "scaleX", scale).setDuration(duration).start()
        ObjectAnimator.ofFloat(view, "scaleY", scale).setDuration(duration).start()
    }
}
