/*
 * Shows a two-column grid of videos, loaded page by page from MainService.getVideoList using a key
 * cursor. The fields nextKey, noMore and loading are shared state. loadVideos checks them before
 * it sends a request, and setNextKey or the error handler updates them when a response arrives.
 * initView loads the first page, onRefresh resets the state and starts over, and onLoadMore
 * fetches the page for the current key.
 */
package unnamed

import android.support.v4.util.ArrayMap
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.Button
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.common.views.BaseRefreshLayout
import com.telbenex.main.common.views.CommonHeaderView
import com.telbenex.main.main.services.MainService
import com.mijian.main.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VideoListFragment : BaseFragment(), BaseRecyclerView.LoadListener {
    private val layoutId = R.layout.fragment_main
    private val adapter = VideoAdapter()

    /**
     * "0" has two roles: when sent, it asks for the first page, and when returned by the server,
     * it means no pages remain.
     */
    private var nextKey: String? = "0"
    private var noMore = false
    private var loading = false
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onRefresh() {
        noMore = false
        loading = false
        nextKey = "0"
        loadVideos()
    }

    override fun onLoadMore() {
        loadVideos()
    }

    override fun initView() {
        (findViewCached(R.id.recycler_view) as BaseRecyclerView).setLayoutManager(GridLayoutManager(context, 2))
        (findViewCached(R.id.recycler_view) as BaseRecyclerView).addItemDecoration(ItemSpaceDecoration(context))
        (findViewCached(R.id.recycler_view) as BaseRecyclerView).setAdapter(adapter)
        (findViewCached(R.id.refresh_layout) as BaseRefreshLayout).setLoadListener(this)
        (findViewCached(R.id.header) as CommonHeaderView).setTitle(SummaryProvider.getTitle().toString())
        loadVideos()
        (findViewCached(R.id.take_video) as Button).visibility = View.GONE

    }

    private fun loadVideos() {
        // This guard blocks a second request while one is still running, and any request after the
        // last page has arrived.
        if (noMore || loading) return
        loading = true

        val args = ArrayMap<String, String?>()
        args.put("token", AccountManager.getToken())
        args.put("next_key", nextKey)
        args.put("", "android")
        args.put("version", "1.4.0.2")
        ApiClient.retrofit()
                .create(MainService::class.java)
                .getVideoList(args)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response->
                    val list = response.data?.list
                    // A null list leaves the items as they are, but the key returned with it is
                    // still stored.
                    if (list != null) {
                        // A next key of "0" means the first page, which replaces the current items
                        if ("0" == nextKey) {
                            adapter.items.clear()
                        }
                        adapter.items.addAll(list)
                        adapter.notifyDataSetChanged()
                    }
                    // For example, if the response carries nextKey "20", the next load sends
                    // next_key "20". If it carries "0", noMore becomes true and later loads do
                    // nothing until onRefresh.
                    setNextKey(response.data?.nextKey)
                }, {
                    // On an error, nextKey is left as it is, so the next load asks for the same
                    // page again.
                    loading = false
                    (findViewCached(R.id.refresh_layout) as BaseRefreshLayout).setRefreshing(false)
                })

    }

    private fun setNextKey(nextKey: String?) {
        this.nextKey = nextKey
        // A null key is stored as it is and does not set noMore.
        if ("0" == this.nextKey) noMore = true
        loading = false
        (findViewCached(R.id.refresh_layout) as BaseRefreshLayout).setRefreshing(false)
    }
}
