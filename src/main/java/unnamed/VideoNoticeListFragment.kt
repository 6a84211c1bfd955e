/*
 * Shows a paged list of video records that the server pages with a next_key cursor.
 * loadVideoRecords is guarded by the loading and noMore flags, treats key "0" as the first page
 * and clears the list for it, then hands the returned key to finishLoading. Refresh resets the
 * cursor and flags before loading, while load-more just continues from the stored key. A long
 * press opens a dialog whose item deletes the record on the server and, on success, removes it
 * from the adapter.
 */
package unnamed

import android.support.v4.util.ArrayMap
import android.support.v7.widget.LinearLayoutManager
import com.telbenex.main.common.dtos.VideoRecord
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.main.services.MainService
import com.mijian.main.R
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog
import kotlinx.android.synthetic.main.fragment_video_notice_list.*
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 视频提醒
 */
class VideoNoticeListFragment : BaseFragment(), BaseRecyclerView.LoadListener, RecordActionListener {

    override fun getLayoutId() = R.layout.fragment_video_notice_list
    /**
     * "0" requests the first page; after each request it holds the key the server returned.
     */
    private var nextKey: String? = "0"
    /**
     * Blocks overlapping requests until finishLoading runs.
     */
    private var loading = false
    /**
     * Set once a page comes back empty, and it stops further loads until onRefresh clears it.
     */
    private var noMore = false
    private val adapter = VideoRecordAdapter()

    override fun initView() {
        recycler_view.adapter = adapter
        recycler_view.layoutManager = LinearLayoutManager(context)
        refresh_layout.setLoadListener(this)
        adapter.setRecordActionListener(this)

        loadVideoRecords()
    }

    /**
     * 结束刷新/加载更多
     */
    private fun finishLoading(key: String?) {
        // Runs for successes, error codes and failures alike; without it loading would stay true
        // and every later call would return early.
        nextKey = key
        loading = false
        refresh_layout.setRefreshing(false)
    }

    /**
     * 查询视频提醒列表
     */
    fun loadVideoRecords() {
        if (noMore || loading) return
        loading = true

        val params = ArrayMap<String, String?>()
        params["token"] = AccountManager.instance.getToken()
        params["next_key"] = nextKey
        params["version"] = "1.4.0.2"
        params["os"] = "android"

        ApiClient.retrofit().create(MainService::class.java)
                .getChatList(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    if (it.code == 200) {
                        val list = it.data
                        // nextKey still holds the key used for this request, because finishLoading
                        // replaces it only afterwards, so only a first-page response clears the
                        // list.
                        if("0" == nextKey) {
                            adapter.items.clear()
                        }
                        val items = list?.list
                        if(items != null) {
                            adapter.items.addAll(items)
                            adapter.notifyDataSetChanged()
                            // With pages of 10, 10 and then 0 items, the third response sets
                            // noMore.
                            noMore = items.isEmpty()
                        }
                    }
                    // Without a next key (as with an error code) nextKey keeps its old value.
                    finishLoading(it.data?.nextKey ?: nextKey)
                }, Action1 { finishLoading(nextKey) })
    }

    override fun onRefresh() {
        noMore = false
        // Clearing loading lets a refresh start even while an earlier request is still pending.
        loading = false
        nextKey = "0"
        loadVideoRecords()
    }

    override fun onLoadMore() {
        loadVideoRecords()
    }

    override fun onRecordLongClick(videoRecord: VideoRecord) {
        showDeleteDialog(videoRecord)
    }

    private fun showDeleteDialog(record: VideoRecord) {
        val dialog = CustomAlertDialog(activity)
        dialog.setTitle(record.name)
        dialog.addItem(getString(R.string.main_msg_list_delete_chatting),
                object : CustomAlertDialog.onSeparateItemClickListener {
                    override fun onClick() {
                        deleteVideoRecord(record)
                    }
                })
        dialog.show()
    }

    /**
     * 删除视频记录
     */
    private fun deleteVideoRecord(record: VideoRecord) {
        val params = ArrayMap<String, String?>()
        params["token"] = AccountManager.instance.getToken()
        params["cid"] = record.cId.toString()

        ApiClient.retrofit().create(MainService::class.java)
                .deleteVideoRecord(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    if (it.code == 200) {
                        // If the record is no longer in the list, for example after a refresh
                        // replaced the items, indexOf gives -1 and nothing is removed.
                        val idx = adapter.items.indexOf(record)
                        if (idx > -1) {
                            adapter.removeItem(idx)
                        }
                    }
                }, Action1 {})
    }
}
