package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * An open ViewHolder base with no behaviour of its own, for adapters' holders to extend.
 */
open class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
