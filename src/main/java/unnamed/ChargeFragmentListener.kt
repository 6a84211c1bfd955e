/*
 * Receives ChargeFragment's header once it is shown, and its whole view on close.
 */
package unnamed

import android.view.View

interface ChargeFragmentListener {
    fun onClose(contentView: View)
    fun onOpen(headerView: View)
}
