package com.telbenex.main.video.activities

import android.support.v7.app.AppCompatActivity

/**
 * Opened with the extra "vid"; its content lies outside this code.
 */
class PlayVideoActivity : AppCompatActivity()
