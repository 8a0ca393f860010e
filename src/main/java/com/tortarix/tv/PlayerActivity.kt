package com.tortarix.tv

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

/**
 * Plays the stream that MainActivity, SearchActivity or SeriesDetailsActivity picked, from the
 * portal's playlist for STREAM_ID and STREAM_TYPE in the current session.
 */
class PlayerActivity : AppCompatActivity() {

    private lateinit var playerView: VideoView
    private lateinit var playerProgress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        playerView = findViewById(R.id.playerView)
        playerProgress = findViewById(R.id.playerProgress)

        val streamId = intent.getStringExtra("STREAM_ID") ?: ""
        val streamType = intent.getStringExtra("STREAM_TYPE") ?: "live"

        val sessionId = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("SESSION_ID", "") ?: ""
        val baseUrl = NetworkClient.getBaseUrl(this)
        val url = "$baseUrl/playlist.m3u8?id=$streamId&type=$streamType&session_id=$sessionId"

        // The spinner stays until the video is ready to play.
        playerView.setOnPreparedListener {
            playerProgress.visibility = View.GONE
            playerView.start()
        }
        playerView.setVideoURI(Uri.parse(url))
    }
}
