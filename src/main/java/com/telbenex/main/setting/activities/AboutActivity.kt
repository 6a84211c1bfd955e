package com.telbenex.main.setting.activities

import android.support.v7.app.AppCompatActivity

/**
 * Opened without extras; its content lies outside this code.
 */
class AboutActivity : AppCompatActivity()
