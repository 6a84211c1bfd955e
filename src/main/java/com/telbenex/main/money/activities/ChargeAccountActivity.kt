package com.telbenex.main.money.activities

import android.support.v7.app.AppCompatActivity

/**
 * Opened with the extra "balance"; its content lies outside this code.
 */
class ChargeAccountActivity : AppCompatActivity()
