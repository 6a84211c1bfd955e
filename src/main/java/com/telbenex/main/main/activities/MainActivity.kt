package com.telbenex.main.main.activities

import android.support.v7.app.AppCompatActivity

/**
 * The main screen.
 */
class MainActivity : AppCompatActivity()
