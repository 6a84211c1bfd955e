/*
 * Base fragment for the rank lists: it binds a shared RankUserAdapter to the recycler view, loads
 * once in initView and again on each pull-to-refresh, and delegates the actual request to the
 * subclass's loadData. While resumed it listens on the EventBus for RankSortEvent. When an event
 * carries a different sort type, it stores the new value and reloads, so subclasses only need to
 * read sortType when building their request.
 */
package unnamed

import android.support.v7.widget.LinearLayoutManager
import com.telbenex.main.common.views.BaseRecyclerView
import com.mijian.main.R
import kotlinx.android.synthetic.main.fragment_rank_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 排行榜页面抽象类
 */
abstract class RankListFragment : BaseFragment(), BaseRecyclerView.LoadListener, RankListRefreshListener {

    override fun getLayoutId(): Int = R.layout.fragment_rank_list

    val adapter = RankUserAdapter()

    /**
     * 当前显示的是i周榜还是日榜
     * 0: 周榜
     * 1: 日榜
     */
    var sortType: Int = 0
        /**
         * Only onEvent changes sortType, so subclasses can read it but not set it.
         */
        private set

    override fun initView() {
        refresh_layout.setLoadListener(this)
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = adapter

        adapter.setRankListRefreshListener(this)
        loadData()
    }

    override fun onRefresh() {
        loadData()
    }

    override fun onLoadMore() {
    }

    override fun onResume() {
        super.onResume()
        // The check avoids a second register call, which EventBus rejects for an already
        // registered subscriber; sort events posted while the fragment is paused are not received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: RankSortEvent) {
        // Values other than 0 and 1 are ignored. For example, with sortType 0, an event of 1 sets
        // it to 1 and reloads, and a repeat event of 1 does nothing.
        when (event.sortType) {
            0 -> {
                if (sortType != event.sortType) {
                    sortType = 0
                    loadData()
                }
            }
            1 -> {
                if (sortType != event.sortType) {
                    sortType = 1
                    loadData()
                }
            }
        }
    }

    abstract fun loadData()
}
