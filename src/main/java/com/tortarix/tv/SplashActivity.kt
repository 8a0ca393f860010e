/*
 * Plays a launch animation and sound, then decides where the app opens. The logo slides in from
 * the right over 800 ms. When the slide ends, the sound starts, the glow, name and underline fade
 * in, and the routing check is posted for 1800 ms later. Routing sends a first run with no stored
 * device type to DeviceTypeActivity. Otherwise it probes the server with the stored session and
 * opens MainActivity on a 200, or LoginActivity on any other code or a network error. onDestroy
 * cancels the pending routing and frees the player.
 */
package com.tortarix.tv

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class SplashActivity : AppCompatActivity() {

    private lateinit var logoImage: ImageView
    private lateinit var glowView: View
    private lateinit var appNameText: TextView
    private lateinit var underlineView: View

    private var mediaPlayer: MediaPlayer? = null
    /** Holds the delayed routing, so that onDestroy can cancel it. */
    private val handler = Handler(Looper.getMainLooper())
    private val baseUrl by lazy { NetworkClient.getBaseUrl(this) }

    private var deviceType: String = "tv"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        deviceType = prefs.getString("DEVICE_TYPE", "tv") ?: "tv"

        // The orientation is locked only when a device type has been stored; on first run the
        // default applies.
        if (prefs.contains("DEVICE_TYPE")) {
            if (deviceType == "tv") {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        setContentView(R.layout.activity_splash)

        glowView = findViewById(R.id.glowView)
        logoImage = findViewById(R.id.logoImage)
        appNameText = findViewById(R.id.appNameText)
        underlineView = findViewById(R.id.underlineView)

        startSplashAnimation()
    }

    private fun startSplashAnimation() {
        val screenWidth = resources.displayMetrics.widthPixels.toFloat()
        
        // Placed one screen width to the right before the animation starts, so the logo is not
        // seen at its final spot first.
        logoImage.translationX = screenWidth
        
        val slideIn = ObjectAnimator.ofFloat(logoImage, "translationX", screenWidth, 0f).apply {
            duration = 800
            interpolator = DecelerateInterpolator()
        }

        slideIn.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The slide runs on after the screen is left; nothing follows it then.
                if (isDestroyed) return
                playSound()

                // All four fades run together for 600 ms, while the name also rises 30 px into
                // place.
                val fadeInGlow = ObjectAnimator.ofFloat(glowView, "alpha", 0f, 1f).setDuration(600)
                val fadeInName = ObjectAnimator.ofFloat(appNameText, "alpha", 0f, 1f).setDuration(600)
                val slideInName = ObjectAnimator.ofFloat(appNameText, "translationY", 30f, 0f).setDuration(600)
                val fadeInLine = ObjectAnimator.ofFloat(underlineView, "alpha", 0f, 1f).setDuration(600)

                val set = AnimatorSet()
                set.playTogether(fadeInGlow, fadeInName, slideInName, fadeInLine)
                set.start()

                // Counted from the end of the slide, so routing starts about 2.6 s after launch
                // (800 + 1800 ms).
                handler.postDelayed({
                    checkRouting()
                }, 1800)
            }
        })
        slideIn.start()
    }

    private fun playSound() {
        try {
            // Failures are caught and only logged, so a missing or broken sound never blocks the
            // splash.
            mediaPlayer = MediaPlayer.create(this, R.raw.startup)
            // Releasing and clearing the field on completion keeps onDestroy from releasing the
            // same player a second time.
            mediaPlayer?.setOnCompletionListener { mp ->
                mp.release()
                mediaPlayer = null
            }
            mediaPlayer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkRouting() {
        val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        // Only the presence of the key matters here; its value was already used for the
        // orientation.
        if (!prefs.contains("DEVICE_TYPE")) {
            startActivity(Intent(this, DeviceTypeActivity::class.java))
            finish()
        } else {
            val client = NetworkClient.getClient(this)
            val request = Request.Builder()
                .url("$baseUrl/api/categories?type=live")
                .build()

            // A 200 from this endpoint means the stored session is still usable
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        navigateToLogin()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The code is read before close(), since the body is never used and closing
                    // returns the connection.
                    val code = response.code
                    response.close()
                    runOnUiThread {
                        if (code == 200) {
                            navigateToMain()
                        } else {
                            navigateToLogin()
                        }
                    }
                }
            })
        }
    }

    private fun navigateToLogin() {
        // finish() removes the splash, so Back does not replay it.
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback, including a routing post that has not run
        // yet.
        handler.removeCallbacksAndMessages(null)
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
