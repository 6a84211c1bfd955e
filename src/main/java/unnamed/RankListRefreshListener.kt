/*
 * Reports a tap on a ranked user by uid, which may be null.
 */
package unnamed

interface RankListRefreshListener {
    fun onUserClick(uid: String?)
}
