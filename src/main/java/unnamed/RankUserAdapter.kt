/*
 * Feeds a RecyclerView from two public lists that callers fill directly. The adapter sends no
 * change notifications itself, so whoever edits topUsers or restUsers must notify it. Both holder
 * kinds receive the same listener each time they bind.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.telbenex.main.common.dtos.UserInfo

/**
 * Position 0 is the header with the first places (topUsers); every further position shows one of
 * restUsers.
 */
class RankUserAdapter : RecyclerView.Adapter<BaseHolder>() {
    val topUsers = ArrayList<UserInfo>()
    val restUsers = ArrayList<UserInfo>()
    private var listener: RankListRefreshListener? = null

    fun setRankListRefreshListener(listener: RankListRefreshListener) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            RankHeaderHolder(inflater.inflate(RankHeaderHolder.getLayoutId(), parent, false))
        } else {
            RankListItemHolder(inflater.inflate(RankListItemHolder.getLayoutId(), parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        if (holder is RankHeaderHolder) {
            // The listener is copied at bind time, so one set later reaches a holder only when
            // that holder binds again.
            holder.listener = listener
            holder.bindUsers(topUsers)
        } else if (holder is RankListItemHolder) {
            holder.listener = listener
            // position - 1 skips the header, so position 1 shows restUsers[0]; the holder receives
            // the list position itself, which is 1 for the first entry.
            holder.bindUser(restUsers[position - 1], position)
        }
    }

    /**
     * Always at least 1, so the header row exists even when both lists are empty.
     */
    override fun getItemCount(): Int = 1 + restUsers.size

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }
}
