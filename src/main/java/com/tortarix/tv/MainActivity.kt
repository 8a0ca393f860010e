/*
 * Shows a catalog screen with three sections (live, vod, series) and a profile pane, and picks a
 * TV or mobile layout from a device type kept in shared preferences. onCreate binds the views,
 * builds both adapters and the listeners, then calls selectTab. selectTab either loads the profile
 * or calls loadSection, which fetches the categories and then calls loadStreams for the first one;
 * tapping a grid item leads to playStream. The inner adapters read categoriesList, streamsList,
 * deviceType and activeCategoryId straight from the activity. OkHttp callbacks run off the main
 * thread, so every view change goes through runOnUiThread, where stale answers are dropped by
 * comparing against currentSection and activeCategoryId.
 */
package com.tortarix.tv

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class MainActivity : AppCompatActivity() {

    /**
     * Computed on first use, which happens inside onCreate through selectTab, and then reused for
     * every URL this activity builds.
     */
    private val baseUrl by lazy { NetworkClient.getBaseUrl(this) }

    /**
     * Every branch in this class tests for "tv" except the category click handler, which tests for
     * "mobile".
     */
    private var deviceType = "tv" // Read from SharedPreferences in onCreate

    // Views
    private lateinit var rvCategories: RecyclerView
    private lateinit var rvStreams: RecyclerView
    private lateinit var streamsProgress: ProgressBar
    private lateinit var tvNoStreams: TextView
    private lateinit var btnSearchTop: ImageView
    
    // Left Menu Tabs
    private lateinit var containerCatalog: LinearLayout
    /**
     * selectTab swaps these two containers so that only one of them is visible at a time.
     */
    private lateinit var containerProfile: LinearLayout

    private lateinit var tabLive: LinearLayout
    private lateinit var tabMovies: LinearLayout
    private lateinit var tabSeries: LinearLayout
    private lateinit var tabProfile: LinearLayout

    /**
     * Each tab has an icon and a label, and selectTab tints both yellow for the chosen tab and
     * gray for the rest.
     */
    private lateinit var imgTabLive: ImageView
    private lateinit var txtTabLive: TextView
    private lateinit var imgTabMovies: ImageView
    private lateinit var txtTabMovies: TextView
    private lateinit var imgTabSeries: ImageView
    private lateinit var txtTabSeries: TextView
    private lateinit var imgTabProfile: ImageView
    private lateinit var txtTabProfile: TextView

    // Profile View
    private lateinit var tvProfileName: TextView
    private lateinit var tvProfileExpiry: TextView
    private lateinit var tvProfileScreens: TextView
    private lateinit var btnLogout: Button

    // Adapters and States
    private var categoriesList = ArrayList<Category>()
    /**
     * The adapter reads categoriesList directly, so the list may change only on the UI thread and
     * must be followed by a notify call.
     */
    private lateinit var categoryAdapter: CategoryAdapter

    /**
     * Same contract as categoriesList: the StreamAdapter reads this list directly and is notified
     * after each change.
     */
    private var streamsList = ArrayList<StreamItem>()
    private lateinit var streamAdapter: StreamAdapter

    /**
     * Only catalog sections are stored here, never "profile", so after the profile tab it still
     * names the last catalog section. loadStreams builds its URL from it, the stale-answer checks
     * compare against it, and playStream routes on it.
     */
    private var currentSection = "live" // live, vod, series
    /**
     * Set before each loadStreams call so that the callback's guard accepts the matching answer.
     * On mobile it also decides which category row is drawn as active.
     */
    private var activeCategoryId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read Device Type from Local Storage
        val sharedPref = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // The elvis keeps deviceType non-null even if getString yields null despite the default.
        deviceType = sharedPref.getString("DEVICE_TYPE", "tv") ?: "tv"

        // Enforce Orientation and set respective XML content view
        if (deviceType == "tv") {
            // The orientation is requested before the layout is inflated, and either layout must
            // define every id bound below.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            setContentView(R.layout.activity_main_tv)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setContentView(R.layout.activity_main_mobile)
        }

        // Bind Views
        rvCategories = findViewById(R.id.rvCategories)
        rvStreams = findViewById(R.id.rvStreams)
        streamsProgress = findViewById(R.id.streamsProgress)
        tvNoStreams = findViewById(R.id.tvNoStreams)
        btnSearchTop = findViewById(R.id.btnSearchTop)

        containerCatalog = findViewById(R.id.containerCatalog)
        containerProfile = findViewById(R.id.containerProfile)

        tabLive = findViewById(R.id.tabLive)
        tabMovies = findViewById(R.id.tabMovies)
        tabSeries = findViewById(R.id.tabSeries)
        tabProfile = findViewById(R.id.tabProfile)

        imgTabLive = findViewById(R.id.imgTabLive)
        txtTabLive = findViewById(R.id.txtTabLive)
        imgTabMovies = findViewById(R.id.imgTabMovies)
        txtTabMovies = findViewById(R.id.txtTabMovies)
        imgTabSeries = findViewById(R.id.imgTabSeries)
        txtTabSeries = findViewById(R.id.txtTabSeries)
        imgTabProfile = findViewById(R.id.imgTabProfile)
        txtTabProfile = findViewById(R.id.txtTabProfile)

        tvProfileName = findViewById(R.id.tvProfileName)
        tvProfileExpiry = findViewById(R.id.tvProfileExpiry)
        tvProfileScreens = findViewById(R.id.tvProfileScreens)
        btnLogout = findViewById(R.id.btnLogout)

        // Setup Adapters
        setupRecyclers()

        // Event Listeners
        setupClickListeners()

        // The section SelectionActivity asked for, else live
        selectTab(intent.getStringExtra("SECTION_TYPE") ?: "live")
    }

    /**
     * Has to run before selectTab in onCreate, because loadSection calls
     * streamAdapter.notifyDataSetChanged right away.
     */
    private fun setupRecyclers() {
        // Categories
        rvCategories.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Sets activeCategoryId before loadStreams so that the answer for this category passes the
        // guard. On mobile the whole list is redrawn because row highlights are computed at bind
        // time; on TV the highlight comes from focus instead.
        categoryAdapter = CategoryAdapter { category ->
            activeCategoryId = category.category_id
            if (deviceType == "mobile") {
                categoryAdapter.notifyDataSetChanged() // Refresh highlights
            }
            loadStreams(category.category_id)
        }
        rvCategories.adapter = categoryAdapter

        // Streams
        val spanCount = if (deviceType == "tv") 6 else 3
        // Uses six columns on TV and three on other devices.
        rvStreams.layoutManager = GridLayoutManager(this, spanCount)
        // Each grid item hands its StreamItem to playStream, which decides between the series
        // screen and the player.
        streamAdapter = StreamAdapter { stream ->
            playStream(stream)
        }
        rvStreams.adapter = streamAdapter
    }

    /**
     * The tabs map to the section keys "live", "vod", "series" and "profile", which selectTab and
     * the API queries depend on.
     */
    private fun setupClickListeners() {
        tabLive.setOnClickListener { selectTab("live") }
        tabMovies.setOnClickListener { selectTab("vod") }
        tabSeries.setOnClickListener { selectTab("series") }
        tabProfile.setOnClickListener { selectTab("profile") }

        btnSearchTop.setOnClickListener {
            val intent = Intent(this, SearchActivity::class.java)
            startActivity(intent)
        }

        // finish() removes this screen after the login screen starts, so Back does not come back
        // here once the session is cleared.
        btnLogout.setOnClickListener {
            // Clear session and login
            NetworkClient.clearSession()
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Add focus animations for TV
        if (deviceType == "tv") {
            // One listener is shared by the tabs, search and logout: it enlarges a view by 5% on
            // focus and returns it to normal size when focus leaves.
            val focusListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    animateScale(v, 1.05f)
                } else {
                    animateScale(v, 1.0f)
                }
            }
            tabLive.onFocusChangeListener = focusListener
            tabMovies.onFocusChangeListener = focusListener
            tabSeries.onFocusChangeListener = focusListener
            tabProfile.onFocusChangeListener = focusListener
            btnSearchTop.onFocusChangeListener = focusListener
            btnLogout.onFocusChangeListener = focusListener
        }
    }

    /**
     * For example, "vod" tints Movies yellow and the other tabs gray, shows the catalog, sets
     * currentSection to "vod" and calls loadSection("vod"). "profile" shows the profile pane
     * instead and leaves currentSection as it was.
     */
    private fun selectTab(tab: String) {
        val primaryYellow = Color.parseColor("#F5C518")
        val grayText = Color.parseColor("#888888")

        // Style Tabs
        imgTabLive.imageTintList = android.content.res.ColorStateList.valueOf(if (tab == "live") primaryYellow else grayText)
        txtTabLive.setTextColor(if (tab == "live") primaryYellow else grayText)

        imgTabMovies.imageTintList = android.content.res.ColorStateList.valueOf(if (tab == "vod") primaryYellow else grayText)
        txtTabMovies.setTextColor(if (tab == "vod") primaryYellow else grayText)

        imgTabSeries.imageTintList = android.content.res.ColorStateList.valueOf(if (tab == "series") primaryYellow else grayText)
        txtTabSeries.setTextColor(if (tab == "series") primaryYellow else grayText)

        imgTabProfile.imageTintList = android.content.res.ColorStateList.valueOf(if (tab == "profile") primaryYellow else grayText)
        txtTabProfile.setTextColor(if (tab == "profile") primaryYellow else grayText)

        // Because currentSection keeps its old value here, a pending catalog answer for that
        // section still passes its guard and fills the hidden catalog.
        if (tab == "profile") {
            containerCatalog.visibility = View.GONE
            containerProfile.visibility = View.VISIBLE
            loadUserProfile()
        } else {
            containerCatalog.visibility = View.VISIBLE
            containerProfile.visibility = View.GONE
            currentSection = tab
            loadSection(tab)
        }
    }

    /**
     * Fetches the category list for a section, for example "$baseUrl/api/categories?type=vod",
     * then chains into loadStreams for the first category. On a connection failure it shows the
     * exception message in the empty-state view.
     */
    private fun loadSection(section: String) {
        streamsProgress.visibility = View.VISIBLE
        tvNoStreams.visibility = View.GONE
        // Clears the previous section's grid at once so its items are not shown under the new tab.
        // categoriesList keeps its old rows until the answer arrives.
        streamsList.clear()
        streamAdapter.notifyDataSetChanged()

        val url = "$baseUrl/api/categories?type=$section"
        val request = Request.Builder().url(url).build()

        // enqueue runs the call on OkHttp's own threads, so both callbacks must post to the UI
        // thread before touching any view or adapter list.
        NetworkClient.getClient(this).newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    streamsProgress.visibility = View.GONE
                    tvNoStreams.visibility = View.VISIBLE
                    tvNoStreams.text = "Error al conectar: ${e.message}"
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // A null body becomes an empty string. A body that breaks off or does not parse as
                // a list ends in the catch block below, which hides the spinner and shows the
                // empty-state view.
                try {
                    val body = response.body?.string() ?: ""
                    // An anonymous TypeToken subclass keeps the generic List<Category> type, which
                    // a plain class literal loses to erasure.
                    val type = object : TypeToken<List<Category>>() {}.type
                    val cats: List<Category> = Gson().fromJson(body, type)
                    runOnUiThread {
                        // A late answer for a section left before it came changes nothing.
                        if (section != currentSection) return@runOnUiThread
                        categoriesList.clear()
                        categoriesList.addAll(cats)
                        categoryAdapter.notifyDataSetChanged()
                        
                        // The first category is selected automatically. activeCategoryId is set
                        // first so that the loadStreams guard accepts its answer.
                        if (categoriesList.isNotEmpty()) {
                            activeCategoryId = categoriesList[0].category_id
                            loadStreams(categoriesList[0].category_id)
                        } else {
                            streamsProgress.visibility = View.GONE
                            tvNoStreams.visibility = View.VISIBLE
                            tvNoStreams.text = "No hay categorías disponibles."
                        }
                    }
                } catch (e: Exception) {
                    // Leaves whatever text tvNoStreams last held, because only visibility changes
                    // here.
                    runOnUiThread {
                        streamsProgress.visibility = View.GONE
                        tvNoStreams.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Loads the grid for one category of the current section, for example
     * "$baseUrl/api/streams?type=live&category_id=5". The previous streams stay visible under the
     * spinner until an accepted answer replaces them.
     */
    private fun loadStreams(categoryId: String) {
        streamsProgress.visibility = View.VISIBLE
        tvNoStreams.visibility = View.GONE

        // Captured at request time, so the URL and the later guard both use the section that was
        // active when the request was made.
        val section = currentSection
        val url = "$baseUrl/api/streams?type=$section&category_id=$categoryId"
        val request = Request.Builder().url(url).build()

        NetworkClient.getClient(this).newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    streamsProgress.visibility = View.GONE
                    tvNoStreams.visibility = View.VISIBLE
                    tvNoStreams.text = "Error al conectar streams"
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: ""
                    val type = object : TypeToken<List<StreamItem>>() {}.type
                    val streams: List<StreamItem> = Gson().fromJson(body, type)
                    runOnUiThread {
                        // A late answer for a category or section left before it came changes
                        // nothing.
                        if (section != currentSection || categoryId != activeCategoryId) return@runOnUiThread
                        // The spinner is hidden only after the guard passes. A dropped stale
                        // answer leaves the spinner to whichever newer request is still pending.
                        streamsProgress.visibility = View.GONE
                        streamsList.clear()
                        streamsList.addAll(streams)
                        streamAdapter.notifyDataSetChanged()
                        // An empty result shows tvNoStreams with whatever text it last held.
                        if (streamsList.isEmpty()) {
                            tvNoStreams.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        streamsProgress.visibility = View.GONE
                        tvNoStreams.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Fetches the account info, stores its session id, and fills the name, expiry and screen-count
     * fields. No stale check is applied, so a late answer still updates the hidden pane after the
     * user leaves the tab.
     */
    private fun loadUserProfile() {
        tvProfileExpiry.text = "Cargando vencimiento..."
        val url = "$baseUrl/api/user/info"
        val request = Request.Builder().url(url).build()

        NetworkClient.getClient(this).newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    tvProfileExpiry.text = "Error al conectar perfil"
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: ""
                    // Gson fills the data class by reflection rather than through its Kotlin
                    // constructor, so non-null fields such as expires_readable can still come back
                    // null when the JSON omits them.
                    val profile = Gson().fromJson(body, UserProfile::class.java)
                    
                    // Store Session ID
                    val sp = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    // The write happens on the callback thread before the UI update. Putting a
                    // null session_id removes the key from SharedPreferences.
                    sp.edit().putString("SESSION_ID", profile.session_id).apply()

                    // An empty expires_readable means the account has no expiry date. An answer
                    // without it, such as an error, ends in the catch block below.
                    val expiry = if (profile.expires_readable.isEmpty()) {
                        "Sin vencimiento"
                    } else {
                        "Vence: ${profile.expires_readable}"
                    }
                    // max_connections is shown as a plain number, for example "Pantallas: 2".
                    runOnUiThread {
                        tvProfileName.text = profile.username
                        tvProfileExpiry.text = expiry
                        tvProfileScreens.text = "Pantallas: ${profile.max_connections}"
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        // Only the expiry line changes, so the name and screen count keep their
                        // previous text.
                        tvProfileExpiry.text = "DigiTV Conectado"
                    }
                }
            }
        })
    }

    /**
     * Routing reads currentSection at tap time. This matches the grid, because streams are shown
     * only when their answer passed the section guard.
     */
    private fun playStream(stream: StreamItem) {
        if (currentSection == "series") {
            // Open series details
            val intent = Intent(this, SeriesDetailsActivity::class.java)
            // A series item's stream_id is passed as the series id to the details screen.
            intent.putExtra("SERIES_ID", stream.stream_id)
            intent.putExtra("SERIES_NAME", stream.name)
            startActivity(intent)
        } else {
            // Play Live or VOD directly
            val intent = Intent(this, PlayerActivity::class.java)
            intent.putExtra("STREAM_ID", stream.stream_id)
            // STREAM_TYPE is "live" or "vod" here, because the series case is handled above.
            intent.putExtra("STREAM_TYPE", currentSection)
            intent.putExtra("STREAM_NAME", stream.name)
            startActivity(intent)
        }
    }

    /**
     * Both axes animate for 150 ms from the view's current scale, so a focus change in
     * mid-animation continues smoothly from wherever the view was.
     */
    private fun animateScale(v: View, scale: Float) {
        ObjectAnimator.ofFloat(v, "scaleX", scale).setDuration(150).start()
        ObjectAnimator.ofFloat(v, "scaleY", scale).setDuration(150).start()
    }

    // Adapter for categories
    inner class CategoryAdapter(private val onClick: (Category) -> Unit) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
        /**
         * Each row's layout is chosen by deviceType. Both item layouts must contain
         * tvCategoryName.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val view = if (deviceType == "tv") {
                LayoutInflater.from(parent.context).inflate(R.layout.item_category_tv, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.item_category_mobile, parent, false)
            }
            return CategoryViewHolder(view)
        }

        /**
         * Binds a category name from categoriesList and attaches either focus-driven TV behavior
         * or selection-driven mobile behavior.
         */
        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val category = categoriesList[position]
            holder.tvName.text = category.category_name

            if (deviceType == "tv") {
                // TV Category Picker - Highlight on focus
                holder.tvName.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        // Gaining focus also calls onClick, so moving the D-pad across categories
                        // starts a loadStreams per category. The activeCategoryId guard keeps only
                        // the answer for the last one focused.
                        v.setBackgroundColor(getColor(android.R.color.white))
                        holder.tvName.setTextColor(getColor(android.R.color.black))
                        animateScale(v, 1.05f)
                        onClick(category) // Auto trigger loading of streams on TV focus
                    } else {
                        v.setBackgroundColor(getColor(android.R.color.transparent))
                        holder.tvName.setTextColor(getColor(android.R.color.white))
                        animateScale(v, 1.0f)
                    }
                }
                // A click on TV loads the same category again, even though focus has already
                // loaded it.
                holder.tvName.setOnClickListener { onClick(category) }
            } else {
                // Mobile Category Picker - Highlight the active category
                val isActive = activeCategoryId == category.category_id
                // The mobile highlight is derived from activeCategoryId each time the row is
                // bound, which is why the click handler redraws the whole list.
                holder.tvName.isSelected = isActive
                if (isActive) {
                    holder.tvName.setTextColor(getColor(android.R.color.black))
                } else {
                    holder.tvName.setTextColor(getColor(android.R.color.white))
                }
                holder.tvName.setOnClickListener { onClick(category) }
            }
        }

        /**
         * The count reads the outer list, so it changes only after the activity mutates
         * categoriesList and notifies.
         */
        override fun getItemCount(): Int = categoriesList.size

        /**
         * Holds the single name view that onBindViewHolder styles and wires up.
         */
        inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.tvCategoryName)
        }
    }

    // Adapter for Grid items (Streams/Movies)
    inner class StreamAdapter(private val onClick: (StreamItem) -> Unit) : RecyclerView.Adapter<StreamAdapter.StreamViewHolder>() {
        /**
         * Both item layouts must contain imgStreamCover and tvStreamName.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamViewHolder {
            val view = if (deviceType == "tv") {
                LayoutInflater.from(parent.context).inflate(R.layout.item_stream_tv, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.item_stream_mobile, parent, false)
            }
            return StreamViewHolder(view)
        }

        /**
         * Binds a grid cell from streamsList: the title, the artwork through Glide, the TV focus
         * styling and the click.
         */
        override fun onBindViewHolder(holder: StreamViewHolder, position: Int) {
            val stream = streamsList[position]
            holder.tvName.text = stream.name

            // Loading with Glide
            val imageUrl = stream.cover ?: stream.stream_icon ?: ""
            // cover is tried first, then stream_icon. The logo drawable shows while loading and
            // replaces any failed load.
            Glide.with(this@MainActivity)
                .load(imageUrl)
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .into(holder.imgCover)

            // Grid items grow by 8% on focus, slightly more than the 5% used for tabs and
            // categories.
            if (deviceType == "tv") {
                holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        holder.tvName.setTextColor(getColor(android.R.color.black))
                        animateScale(v, 1.08f)
                    } else {
                        holder.tvName.setTextColor(getColor(android.R.color.white))
                        animateScale(v, 1.0f)
                    }
                }
            }

            // The click listener is set on every rebind, so a recycled view always opens the item
            // it currently shows.
            holder.itemView.setOnClickListener {
                onClick(stream)
            }
        }

        /**
         * Like the category adapter, the count mirrors the outer streamsList.
         */
        override fun getItemCount(): Int = streamsList.size

        /**
         * Looks up its views once per created holder, so binds only set their content.
         */
        inner class StreamViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgCover: ImageView = view.findViewById(R.id.imgStreamCover)
            val tvName: TextView = view.findViewById(R.id.tvStreamName)
        }
    }

    // Profile Model
    data class UserProfile(
        val username: String,
        val role: String,
        val email: String?,
        val expires_at: Long?,
        val expires_readable: String,
        val max_connections: Int,
        val session_id: String?
    )
}
