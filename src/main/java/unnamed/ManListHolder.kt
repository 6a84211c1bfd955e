/*
 * Binds the header row of a chat list: a banner carousel and two avatar strips, one for a new-user
 * list and one for an active-user list. bindData shows the banner when there are banners. Once the
 * row has been laid out, it fills both strips through addAvatars, which sizes each strip by the
 * width of newList. Tapping either strip's heading opens ManListActivity with a type extra.
 * Tapping an avatar opens a one-to-one message screen for that user's imId.
 */
package unnamed

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.crashlytics.android.Crashlytics
import com.telbenex.main.common.dtos.Banner
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.views.CarouselBannerView
import com.telbenex.main.follow.activities.ManListActivity
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.mijian.main.R
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.netease.nim.uikit.session.activity.P2PMessageActivity

class ManListHolder : BaseHolder {
    private var newList: LinearLayout
    private var activeList: LinearLayout
    private var newListLayout: LinearLayout
    private var activeListLayout: LinearLayout
    private var manContainer: LinearLayout
    private var banner: CarouselBannerView

    companion object {
        private var layoutId: Int = R.layout.view_chat_man_list
        fun getLayoutId() = layoutId
    }

    constructor(itemView: View) : super(itemView) {
        newList = itemView.findViewById(R.id.new_list)
        activeList =  itemView.findViewById(R.id.active_list)
        newListLayout =  itemView.findViewById(R.id.new_list_layout)
        activeListLayout =  itemView.findViewById(R.id.active_list_layout)
        manContainer = itemView.findViewById(R.id.man_container)
        banner = itemView.findViewById(R.id.carousel_banner)
    }

    fun bindData(bannerList: List<Banner>,
                 newManList: List<UserInfo>,
                 activeManList: List<UserInfo>) {

        // An empty banner list leaves the banner's visibility as it was, so a reused row keeps its
        // earlier state.
        if (!bannerList.isEmpty()) {
            banner.visibility = View.VISIBLE
            banner.setBannerList(bannerList)
        }

        if (!newManList.isEmpty() || !activeManList.isEmpty()) {
            manContainer.visibility = View.VISIBLE

            // After the next layout, so the avatars fit the list's measured width.
            newList.post {
                addAvatars(newManList, newList)
                addAvatars(activeManList,  activeList)
            }
        }

        // The heading taps pass type 1 for the new list and 2 for the active list. Both listeners
        // are set on every bind, even when both lists are empty.
        newListLayout.setOnClickListener {
            itemView.context.startActivity(
                    Intent(itemView.context, ManListActivity::class.java).
                            putExtra("type", "1"))
        }

        activeListLayout.setOnClickListener {
            itemView.context.startActivity(
                    Intent(itemView.context, ManListActivity::class.java).
                            putExtra("type", "2"))
        }

    }

    private fun addAvatars(list: List<UserInfo>, layout: LinearLayout) {
        // as many avatars as fit into the width of the new list
        val min = Math.min(newList.width / ScreenUtil.dip2px(43f), list.size)
        // Both strips are measured against newList, so the active strip shows at most as many
        // avatars as fit in newList. For example, if newList is 430 px wide and dip2px(43f)
        // returns 43, ten fit, and a list of six users shows all six. When min is 0, nothing is
        // removed, so avatars from an earlier bind stay.
        if (min > 0) {
            layout.removeAllViews()
            val subList = list.subList(0, min)
            for (info in subList) {
                val imageView = ImageView(itemView.context)
                if (!TextUtils.isEmpty(info.avatar)) {
                    try {
                        GlideApp.with(itemView.context).load(info.avatar).transform(CircleCrop()).into(imageView)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Crashlytics.logException(e)
                    }

                }
                layout.addView(imageView)
                // The cast works only after addView, because the view gets its
                // LinearLayout.LayoutParams from the parent when it is added. Before that,
                // layoutParams is null.
                val layoutParams = imageView.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = ScreenUtil.dip2px(33f)
                layoutParams.height = ScreenUtil.dip2px(33f)
                layoutParams.leftMargin = ScreenUtil.dip2px(10f)
                imageView.layoutParams = layoutParams
                imageView.setOnClickListener {
                    val intent = Intent(itemView.context, P2PMessageActivity::class.java)
                    intent.putExtra("account", info.imId)
                    itemView.context.startActivity(intent)
                }
            }
        }
    }
}
