/*
 * Stand-in for the accessors that the Kotlin Android Extensions plugin generates for
 * layout/fragment_rank_list.xml (the plugin cannot load in kotlin-maven-plugin). stubs/, not the plugin.
 */
package kotlinx.android.synthetic.main.fragment_rank_list

import android.support.v4.app.Fragment
import com.mijian.main.R
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.common.views.BaseRefreshLayout

val Fragment.recycler_view: BaseRecyclerView
    get() = view!!.findViewById(R.id.recycler_view)

val Fragment.refresh_layout: BaseRefreshLayout
    get() = view!!.findViewById(R.id.refresh_layout)
