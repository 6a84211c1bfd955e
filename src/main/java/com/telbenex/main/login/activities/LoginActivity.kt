package com.telbenex.main.login.activities

import android.support.v7.app.AppCompatActivity

/**
 * The sign-in screen.
 */
class LoginActivity : AppCompatActivity()
