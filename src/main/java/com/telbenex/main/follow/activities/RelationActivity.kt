package com.telbenex.main.follow.activities

import android.support.v7.app.AppCompatActivity

/**
 * Opened with the extra "type"; its content lies outside this code.
 */
class RelationActivity : AppCompatActivity()
