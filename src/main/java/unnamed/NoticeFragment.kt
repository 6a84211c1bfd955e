/*
 * Builds a tabbed pager that holds a notice list and a video notice list. The adapter gets one or
 * two pages depending on an account setting, and the TabLayout takes its tab titles from the
 * adapter.
 */
package unnamed

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.mijian.main.R

class NoticeFragment : BaseFragment() {
    private val layoutId = R.layout.fragment_notice_list
    private val noticeFragment = NoticeListFragment()
    private val videoFragment = VideoNoticeListFragment()
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {

        val supportFragmentManager = activity.supportFragmentManager
        val pagerAdapter = BasePagerAdapter(supportFragmentManager)
        // When AccountManager.shouldHideNotice() returns true, only the video page is added, so
        // the pager has a single tab.
        if (!AccountManager.shouldHideNotice()) {
            pagerAdapter.addFragment(noticeFragment, getString(R.string.notice))
        }
        pagerAdapter.addFragment(videoFragment, getString(R.string.video))
        (findViewCached(R.id.notice_pagers) as ViewPager).setAdapter(pagerAdapter)
        (findViewCached(R.id.notice_tabs) as TabLayout).setupWithViewPager(findViewCached(R.id.notice_pagers) as ViewPager)

    }

}
