/*
 * Turns scrolling into load-more requests for a LoadListener. BaseRefreshLayout finds this view
 * and sets the listener, and sends pull-to-refresh to onRefresh.
 */
package com.telbenex.main.common.views

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * A RecyclerView that asks its loadListener for more items once it has been scrolled to the end.
 */
class BaseRecyclerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    interface LoadListener {
        fun onRefresh()
        fun onLoadMore()
    }

    /**
     * Null until set; while it is null, reaching the end does nothing.
     */
    var loadListener: LoadListener? = null

    init {
        // recyclerview-v7 25.4.0's DefaultItemAnimator calls AnimatorCompatHelper, which the support
        // library 26 no longer has: without an animator, a removed item just goes.
        itemAnimator = null
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only a downward scroll that reached the bottom loads more.
                if (dy > 0 && !canScrollVertically(1)) {
                    loadListener?.onLoadMore()
                }
            }
        })
    }
}
