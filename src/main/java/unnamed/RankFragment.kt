/*
 * Builds a two-tab pager of charm and rich rankings, with a drop-down to pick a week or a day
 * list. Picking a list closes the drop-down, clears the title and posts a RankSortEvent on the
 * default EventBus. Fragments subscribed to that event can then reorder themselves; this class
 * holds no sort state of its own.
 */
package unnamed

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.mijian.main.R
import org.greenrobot.eventbus.EventBus

class RankFragment : BaseFragment() {
    private val layoutId = R.layout.fragment_rank_viewpager
    private val charmRankFragment = TopAnchorListFragment()
    private val richRankFragment = TopRichListFragment()

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {

        val supportFragmentManager = activity.supportFragmentManager
        val pagerAdapter = BasePagerAdapter(supportFragmentManager)
        pagerAdapter.addFragment(charmRankFragment, getString(R.string.charm_rank))
        pagerAdapter.addFragment(richRankFragment, getString(R.string.rich_rank))
        // Shows or hides the week/day list selector
        (findViewCached(R.id.change_list) as FrameLayout).setOnClickListener {
            (findViewCached(R.id.list_container) as LinearLayout).visibility = if ((findViewCached(R.id.list_container) as LinearLayout).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        (findViewCached(R.id.week_list) as TextView).setOnClickListener {
            (findViewCached(R.id.rank_name) as TextView).text = ""
            (findViewCached(R.id.list_container) as LinearLayout).visibility = View.GONE
            // RankSortEvent(0) is posted for the week list and RankSortEvent(1) for the day list;
            // both pages get the same event, whichever tab is showing.
            EventBus.getDefault().post(RankSortEvent(0))
        }
        (findViewCached(R.id.day_list) as TextView).setOnClickListener {
            (findViewCached(R.id.rank_name) as TextView).text = ""
            (findViewCached(R.id.list_container) as LinearLayout).visibility = View.GONE
            EventBus.getDefault().post(RankSortEvent(1))
        }
        (findViewCached(R.id.rank_pagers) as ViewPager).setAdapter(pagerAdapter)
        (findViewCached(R.id.rank_tabs) as TabLayout).setupWithViewPager(findViewCached(R.id.rank_pagers) as ViewPager)

    }
}
