/*
 * Template for the app's screens: onCreate sets the subclass's layout before calling initialize,
 * so initialize can already find its views.
 */
package com.telbenex.main.common.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

/**
 * Sets the layout given by getLayoutResId, then calls initialize.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutResId(): Int

    abstract fun initialize()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initialize()
    }

    /**
     * Puts the fragment into the container, replacing the one shown there.
     */
    fun replaceFragment(containerId: Int, fragment: Fragment) {
        // commit schedules the transaction rather than running it, so the new fragment is not yet
        // attached when this returns.
        supportFragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .commit()
    }
}
