/*
 * Every value goes to one private preferences file named telbenex. putInt uses apply, so a read
 * right after sees the new value while the disk write finishes in the background.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

object SharedPrefs {
    private const val NAME = "telbenex"

    fun preferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    fun putInt(context: Context, key: String, value: Int) {
        preferences(context).edit().putInt(key, value).apply()
    }
}
