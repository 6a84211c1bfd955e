/*
 * Shows the signed-in user's own profile page and sends taps on it to other screens. initListeners
 * wires the tabs that need no user data. bindUserInfo fills the header, balance, tags and counts
 * from a UserInfo and wires the taps that need its uid or balance. Every view is looked up through
 * findViewCached by id.
 */
package unnamed

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.follow.activities.RelationActivity
import com.telbenex.main.main.views.ProfileTabView
import com.telbenex.main.money.activities.ChargeAccountActivity
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.setting.activities.AboutActivity
import com.mijian.main.R
import com.netease.nim.uikit.NimUIKit

class MineFragment : ProfileBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_male
    }

    override fun initListeners() {
        (findViewCached(R.id.clean) as ProfileTabView).setOnClickListener { clearCache() }
        (findViewCached(R.id.logout) as ProfileTabView).setOnClickListener { logout() }
        (findViewCached(R.id.report) as ProfileTabView).setOnClickListener { report() }
        (findViewCached(R.id.about) as ProfileTabView).setTabName("" + SummaryProvider.getTitle())
        (findViewCached(R.id.about) as ProfileTabView).setOnClickListener {
            val intent = Intent(context, AboutActivity::class.java)
            startActivity(intent)
        }
        (findViewCached(R.id.follow) as ProfileTabView).setOnClickListener {
            val intent = Intent(context, RelationActivity::class.java)
            // The follow and fans tabs open the same RelationActivity and differ only in this
            // "type" extra: "1" for the follow tab and "2" for the fans tab.
            intent.putExtra("type", "1")
            startActivity(intent)
        }
        (findViewCached(R.id.fans) as ProfileTabView).setOnClickListener {
            val intent = Intent(context, RelationActivity::class.java)
            intent.putExtra("type", "2")
            startActivity(intent)
        }
    }

    /**
     * The click listeners set here capture this userInfo, so calling the method again replaces
     * them with listeners that use the newer data.
     */
    override fun bindUserInfo(userInfo: UserInfo) {
        (findViewCached(R.id.container) as RelativeLayout).setOnClickListener {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("uid", userInfo.uid)
            startActivity(intent)
        }
        (findViewCached(R.id.contact) as ProfileTabView).setOnClickListener {
            NimUIKit.startP2PSession(activity, "support_account_1")
        }
        (findViewCached(R.id.charge) as TextView).setOnClickListener {
            val intent = Intent(context, ChargeAccountActivity::class.java)
            // The raw balance is passed on, while the balance label shows it divided by 100 before
            // formatting.
            intent.putExtra("balance", userInfo.balance)
            startActivity(intent)
        }
        (findViewCached(R.id.balance) as TextView).text = "" + formatAmount(userInfo.balance / 100)
        (findViewCached(R.id.charge) as TextView).background.colorFilter = ColorFilterUtil.create("")
        (findViewCached(R.id.constellation) as TextView).background.colorFilter = ColorFilterUtil.create("")
        // The avatar is loaded only when picList is non-null and has at least one entry, and only
        // the first picture is used; otherwise the ImageView keeps whatever it showed before.
        if (userInfo.picList != null && !userInfo.picList!!.isEmpty()) {
            val image = userInfo.picList!![0].image
            GlideApp.with(context).load(image).into(findViewCached(R.id.avatar) as ImageView)
        }

        (findViewCached(R.id.name) as TextView).text = userInfo.name
        (findViewCached(R.id.only_id) as TextView).text = userInfo.onlyId
        (findViewCached(R.id.vip) as ImageView).visibility = if (userInfo.isCharge == 1) View.VISIBLE else View.GONE
        // TextUtils.isEmpty is true for both null and "", so a missing age hides the label instead
        // of showing blank text.
        if (!TextUtils.isEmpty(userInfo.age)) {
            (findViewCached(R.id.age) as TextView).text = userInfo.age
            (findViewCached(R.id.age) as TextView).visibility = View.VISIBLE
        } else {
            (findViewCached(R.id.age) as TextView).visibility = View.GONE
        }
        // The same rule applies to the constellation: it is shown only when it is non-empty, and
        // hidden otherwise.
        if (!TextUtils.isEmpty(userInfo.constellation)) {
            (findViewCached(R.id.constellation) as TextView).text = userInfo.constellation
            (findViewCached(R.id.constellation) as TextView).visibility = View.VISIBLE
        } else {
            (findViewCached(R.id.constellation) as TextView).visibility = View.GONE
        }
        (findViewCached(R.id.follow_num) as TextView).text = userInfo.followNum
        (findViewCached(R.id.fans_num) as TextView).text = userInfo.followedNum
    }


}
