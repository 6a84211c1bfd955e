/*
 * Reads app_name through MainApplication.instance, so the application must have been created
 * first.
 */
package unnamed

import com.mijian.main.R

object SummaryProvider {
    /**
     * The app's title.
     */
    fun getTitle(): String = MainApplication.instance.getString(R.string.app_name)
}
