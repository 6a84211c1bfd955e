/*
 * Wires one LoadListener to two sources: the swipe gesture calls onRefresh, and the first
 * BaseRecyclerView inside calls onLoadMore.
 */
package com.telbenex.main.common.views

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Pull-to-refresh around a BaseRecyclerView; one listener gets both the refresh and the load more.
 */
class BaseRefreshLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    /**
     * Call after the children exist, for example after inflation; a recycler view added later gets
     * no listener.
     */
    fun setLoadListener(listener: BaseRecyclerView.LoadListener) {
        setOnRefreshListener { listener.onRefresh() }
        findRecyclerView(this)?.loadListener = listener
    }

    /**
     * Depth-first search that returns the first BaseRecyclerView met, the layout itself included,
     * or null.
     */
    private fun findRecyclerView(view: View): BaseRecyclerView? {
        if (view is BaseRecyclerView) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val found = findRecyclerView(view.getChildAt(i))
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }
}
