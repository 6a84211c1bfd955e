/*
 * Binds one row of a ranking list: a name, a round-cropped avatar, a rank number, a description,
 * and a row tap forwarded to listener with the user's uid.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telbenex.main.common.dtos.UserInfo
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.mijian.main.R

class RankListItemHolder : BaseHolder {
    var listener: RankListRefreshListener? = null
    private var context: Context
    private var avatar: ImageView
    private var rank: TextView
    private var name: TextView
    private var desc: TextView

    companion object {
        private var layoutId: Int = R.layout.view_rank_list_item
        fun getLayoutId() = layoutId
    }

    constructor(itemView: View) : super(itemView) {
        context = itemView.context
        avatar = itemView.findViewById(R.id.avatar)
        name = itemView.findViewById(R.id.name)
        rank = itemView.findViewById(R.id.rank)
        desc = itemView.findViewById(R.id.desc)

    }

    fun bindUser(user: UserInfo, index: Int) {

        name.text = user.name


        try {
            GlideApp.with(context).load(user.avatar).
                    transform(CircleCrop()).into(avatar)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The shown rank is index plus three, so index 1 shows 4.
        rank.text = "" + (index + 3)

        desc.text = user.description
        // listener is read when the row is tapped, so with a null listener the tap does nothing.
        itemView.setOnClickListener { listener?.onUserClick(user.uid) }



    }
}
