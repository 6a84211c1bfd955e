package unnamed

import android.content.Intent
import android.support.v4.util.ArrayMap
import com.telbenex.main.main.services.MainService
import com.telbenex.main.profile.activities.UserProfileActivity
import kotlinx.android.synthetic.main.fragment_rank_list.*
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 排行榜(主播榜)
 */
class TopAnchorListFragment : RankListFragment() {

    override fun loadData() {
        // Scrolls back to the top so the reloaded ranking is shown from first place.
        recycler_view.scrollToPosition(0)
        val params = ArrayMap<String, String?>()
        params["os"] = "android"
        // sortType 0 maps to "week" and any other value maps to "day".
        params["type"] = if (sortType == 0) "week" else "day"
        params["token"] = AccountManager.instance.getToken()
        params["version"] = "1.4.0.2"

        ApiClient.retrofit().create(MainService::class.java)
                .getTopAnchorList(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    if (200 == it?.code && it.data != null) {
                        val list = it?.data?.list
                        if (list != null) {
                            adapter.topUsers.clear()
                            // With 10 entries, topUsers gets entries 0–2 and restUsers gets
                            // entries 3–9. With 2 entries, topUsers gets both.
                            adapter.topUsers.addAll(list.subList(0, Math.min(list.size, 3)))

                            // restUsers is always cleared, and filled only when there are more
                            // than three entries.
                            adapter.restUsers.clear()
                            if (list.size > 3) {
                                adapter.restUsers.addAll(list.subList(3, list.size))
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // Runs for every delivered response, whatever its code. A failed request
                    // stops the indicator too.
                    refresh_layout.setRefreshing(false)
                }, Action1 { refresh_layout.setRefreshing(false) })

    }

    override fun onUserClick(uid: String?) {
        val intent = Intent(context, UserProfileActivity::class.java)
        intent.putExtra("uid", uid)
        context.startActivity(intent)
    }
}
