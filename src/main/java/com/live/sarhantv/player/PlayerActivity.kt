package com.live.sarhantv.player

import android.os.Bundle
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.live.sarhantv.R

/**
 * Plays the intent's data url full screen, sending the "userAgent" extra as the User-Agent header.
 */
class PlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        val videoView = findViewById<VideoView>(R.id.videoView)
        val userAgent = intent.getStringExtra("userAgent") ?: "app"
        videoView.setOnPreparedListener { videoView.start() }
        videoView.setVideoURI(intent.data, mapOf("User-Agent" to userAgent))
    }
}
