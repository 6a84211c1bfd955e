/*
 * Fills the three top slots of a ranking header from the first three entries of a user list, each
 * slot with a round-cropped avatar and a name. Each filled avatar forwards taps to listener with
 * that user's uid.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telbenex.main.common.dtos.UserInfo
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.mijian.main.R

class RankHeaderHolder : BaseHolder {
    var listener: RankListRefreshListener? = null
    private var context: Context
    private var name1: TextView
    private var avatar1: ImageView
    private var name2: TextView
    private var avatar2: ImageView
    private var name3: TextView
    private var avatar3: ImageView

    companion object {
        private var layoutId: Int = R.layout.view_rank_header
        fun getLayoutId() = layoutId
    }

    constructor(itemView: View) : super(itemView) {
        context = itemView.context
        name1 = itemView.findViewById(R.id.name_1)
        avatar1 = itemView.findViewById(R.id.avatar_1)

        name2 = itemView.findViewById(R.id.name_2)
        avatar2 = itemView.findViewById(R.id.avatar_2)

        name3 = itemView.findViewById(R.id.name_3)
        avatar3 = itemView.findViewById(R.id.avatar_3)

    }

    fun bindUsers(userList: List<UserInfo>) {
        // Each slot is guarded by the list size. A list of two fills slots one and two and leaves
        // slot three as it was, and an empty list changes nothing.
        if (userList.size > 0) {
            val userInfo = userList[0]
            // Load errors are only printed, not logged or rethrown, and the name is still set
            // afterwards.
            try {
                GlideApp.with(context).load(userInfo.avatar).
                        transform(CircleCrop()).into(avatar1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            name1.text = userInfo.name
            // listener is read at tap time, so it can be assigned after binding. With a null
            // listener the tap does nothing.
            avatar1.setOnClickListener { listener?.onUserClick(userInfo.uid)  }
        }

        if (userList.size > 1) {
            val userInfo = userList[1]
            try {
                GlideApp.with(context).load(userInfo.avatar).
                        transform(CircleCrop()).into(avatar2)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            name2.text = userInfo.name
            avatar2.setOnClickListener { listener?.onUserClick(userInfo.uid)  }
        }

        if (userList.size > 2) {
            val userInfo = userList[2]
            try {
                GlideApp.with(context).load(userInfo.avatar).
                        transform(CircleCrop()).into(avatar3)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            name3.text = userInfo.name
            avatar3.setOnClickListener { listener?.onUserClick(userInfo.uid)  }
        }

    }
}
