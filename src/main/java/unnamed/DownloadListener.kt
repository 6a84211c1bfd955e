/*
 * Reports how a download ended, with one callback for failure and one for success.
 */
package unnamed

interface DownloadListener {
    fun onFailure()
    fun onSuccess()
}
