/*
 * Publishes itself as instance in onCreate; since instance is lateinit, reading it before then
 * throws.
 */
package unnamed

import android.app.Application

/**
 * Keeps the application context for the objects that are called without one (AccountManager,
 * SummaryProvider, CallLogger).
 */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: MainApplication
            private set
    }
}
