/*
 * Shows the home menu after login and fills a profile panel from the server. onCreate reads the
 * stored device type, which picks both the screen orientation and the layout, then binds the
 * views. It adds focus effects only on TV, shows the server address, wires the clicks and starts
 * the profile request. The three section boxes open MainActivity with a section string, search
 * opens SearchActivity, and settings ends the session. The profile reply arrives on a background
 * callback and only reaches the views through runOnUiThread.
 */
package com.tortarix.tv

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class SelectionActivity : AppCompatActivity() {

    /**
     * Lazy, so NetworkClient.getBaseUrl runs on first access in onCreate, after super.onCreate,
     * rather than while the activity is being constructed.
     */
    private val baseUrl by lazy { NetworkClient.getBaseUrl(this) }

    private lateinit var tvProfileName: TextView
    private lateinit var tvProfileExpiry: TextView
    private lateinit var tvProfileScreens: TextView
    private lateinit var tvProfileServer: TextView

    private lateinit var btnSearch: Button
    private lateinit var btnLive: LinearLayout
    private lateinit var btnMovies: LinearLayout
    private lateinit var btnSeries: LinearLayout
    private lateinit var btnSettings: Button

    /**
     * Any stored value other than "tv" selects the portrait mobile layout.
     */
    private var deviceType: String = "tv"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        deviceType = prefs.getString("DEVICE_TYPE", "tv") ?: "tv"

        // Both layouts must provide every id looked up below, because the results go into non-null
        // lateinit fields.
        if (deviceType == "tv") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            setContentView(R.layout.activity_selection_tv)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setContentView(R.layout.activity_selection_mobile)
        }

        tvProfileName = findViewById(R.id.tvProfileName)
        tvProfileExpiry = findViewById(R.id.tvProfileExpiry)
        tvProfileScreens = findViewById(R.id.tvProfileScreens)
        tvProfileServer = findViewById(R.id.tvProfileServer)

        btnSearch = findViewById(R.id.btnSearch)
        btnLive = findViewById(R.id.btnLive)
        btnMovies = findViewById(R.id.btnMovies)
        btnSeries = findViewById(R.id.btnSeries)
        btnSettings = findViewById(R.id.btnSettings)

        // Focus handling needs the views bound above
        if (deviceType == "tv") {
            setupTvFocus()
        }

        tvProfileServer.text = baseUrl.replace("https://", "").replace("http://", "")

        setupClickListeners()
        loadUserProfile()
    }

    private fun setupTvFocus() {
        // The cast holds only because this listener is attached to the three LinearLayout boxes.
        // Only their direct TextView children change colour: black on focus, white on loss, with
        // the box scaled to 1.1 or back to 1.0.
        val boxFocusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val layout = v as LinearLayout
                for (i in 0 until layout.childCount) {
                    val child = layout.getChildAt(i)
                    if (child is TextView) {
                        child.setTextColor(getColor(android.R.color.black))
                    }
                }
                animateScale(v, 1.1f)
            } else {
                val layout = v as LinearLayout
                for (i in 0 until layout.childCount) {
                    val child = layout.getChildAt(i)
                    if (child is TextView) {
                        child.setTextColor(getColor(android.R.color.white))
                    }
                }
                animateScale(v, 1.0f)
            }
        }
        btnLive.onFocusChangeListener = boxFocusListener
        btnMovies.onFocusChangeListener = boxFocusListener
        btnSeries.onFocusChangeListener = boxFocusListener

        // Plain buttons get a smaller 1.06 scale and keep their text colour.
        val buttonFocusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) animateScale(v, 1.06f) else animateScale(v, 1.0f)
        }
        btnSearch.onFocusChangeListener = buttonFocusListener
        btnSettings.onFocusChangeListener = buttonFocusListener
    }

    private fun setupClickListeners() {
        // The strings "live", "vod" and "series" are what MainActivity receives as SECTION_TYPE.
        btnLive.setOnClickListener {
            navigateToMain("live")
        }

        btnMovies.setOnClickListener {
            navigateToMain("vod")
        }

        btnSeries.setOnClickListener {
            navigateToMain("series")
        }

        btnSearch.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        // Acts as logout: the session is cleared before LoginActivity starts, and finish() keeps
        // Back from returning to this menu.
        btnSettings.setOnClickListener {
            NetworkClient.clearSession()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * Asynchronous: onCreate returns before any reply, so the profile views keep their layout text
     * until a callback sets them.
     */
    private fun loadUserProfile() {
        val client = NetworkClient.getClient(this)
        val request = Request.Builder()
            .url("$baseUrl/api/user/info")
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    // On a network failure only the expiry line changes; the name and screen count
                    // stay as they were.
                    tvProfileExpiry.text = "Error al conectar"
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // This runs on an OkHttp worker thread, so views are only touched inside
                // runOnUiThread. The status code is not checked; the body is parsed as is, and an
                // answer without the profile ends in the catch block below.
                try {
                    val body = response.body?.string() ?: ""
                    val user = Gson().fromJson(body, UserProfile::class.java)
                    // A blank expires_readable shows "Sin vencimiento"; otherwise the text is
                    // prefixed, so "31/12" becomes "Vence: 31/12".
                    val expiry = if (user.expires_readable.isEmpty()) {
                        "Sin vencimiento"
                    } else {
                        "Vence: ${user.expires_readable}"
                    }
                    runOnUiThread {
                        tvProfileName.text = user.username
                        tvProfileExpiry.text = expiry
                        // For example, max_connections 3 shows "Pantallas: 3".
                        tvProfileScreens.text = "Pantallas: ${user.max_connections}"
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        // A reply that cannot be read still means the server answered, so a
                        // connected label is shown rather than the error text.
                        tvProfileExpiry.text = "DigiTV Conectado"
                    }
                }
            }
        })
    }

    /**
     * This activity is not finished, so Back from MainActivity returns to the menu.
     */
    private fun navigateToMain(section: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("SECTION_TYPE", section)
        startActivity(intent)
    }

    /**
     * Each animator has only an end value, so it runs from the view's current scale; a quick focus
     * change therefore continues from mid-animation instead of jumping.
     */
    private fun animateScale(view: View, scale: Float) {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", scale)
        scaleX.duration = 150
        scaleX.start()

        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", scale)
        scaleY.duration = 150
        scaleY.start()
    }

    /**
     * Gson fills fields by name, so these snake_case names must match the server's JSON keys.
     * role, email and expires_at are parsed but not read here.
     */
    data class UserProfile(
        val username: String,
        val role: String,
        val email: String?,
        val expires_at: Long?,
        val expires_readable: String,
        val max_connections: Int
    )
}
