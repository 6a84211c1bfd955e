/*
 * Fills the profile layout from a serialized UserInfo argument: the name, a circle-cropped avatar,
 * and tabs for id, age and constellation. It keeps the object in userInfo for subclasses.
 */
package unnamed

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.mijian.main.R
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.profile.views.ProfileUserInfoTabVIew

/**
 * Shows the user passed in the "userInfo" argument.
 */
abstract class ProfileFragment : BaseFragment() {
    protected var userInfo: UserInfo? = null

    override fun getLayoutId(): Int = R.layout.fragment_profile

    override fun initView() {
        // Without the argument, or with a value of another type, nothing is bound and userInfo
        // stays null.
        val info = arguments?.getSerializable("userInfo") as? UserInfo ?: return
        userInfo = info
        (findViewCached(R.id.name) as TextView).text = info.name
        // A null or empty avatar skips the load and leaves the layout's own image.
        if (!TextUtils.isEmpty(info.avatar)) {
            GlideApp.with(context).load(info.avatar).transform(CircleCrop())
                    .into(findViewCached(R.id.avatar) as ImageView)
        }
        (findViewCached(R.id.tab_id) as ProfileUserInfoTabVIew).setTabValue(info.onlyId)
        (findViewCached(R.id.tab_age) as ProfileUserInfoTabVIew).setTabValue(info.age)
        (findViewCached(R.id.tab_constellation) as ProfileUserInfoTabVIew).setTabValue(info.constellation)
    }
}
