/*
 * Binds one user card in a video chat list: an avatar used as a square background, a name, a
 * status icon, an age badge, a description, a verified mark, and a tap that opens the user's
 * profile. bindUser does nothing for a null user. setTextWithColor makes the age badge visible
 * only when there is text for it.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.profile.activities.UserProfileActivity
import com.mijian.main.R

class VideoChatHolder : BaseHolder {
    val context: Context
    private var background: ImageView
    private var name: TextView
    private var age: TextView
    private var status: TextView
    private var description: TextView
    private var verifyIcon: ImageView

    companion object {
        private var layoutId: Int = R.layout.view_video_chat
        fun getLayoutId() = layoutId
    }

    constructor(itemView: View) : super(itemView) {
        context = itemView.context
        background = itemView.findViewById(R.id.bg)
        name = itemView.findViewById(R.id.name)
        age = itemView.findViewById(R.id.age)
        status = itemView.findViewById(R.id.status)
        description = itemView.findViewById(R.id.description)
        verifyIcon = itemView.findViewById(R.id.video_verify);
    }

    fun bindUser(userInfo: UserInfo?) {
        if (userInfo != null) {
            name.text = userInfo.name

            if (!TextUtils.isEmpty(userInfo.avatar)) {
                // The avatar is requested at half the screen width in both dimensions and
                // center-cropped. An empty avatar sets a background color instead and loads no
                // image.
                val min = ScreenUtils.getScreenWidth(context) / 2
                GlideApp.with(context).
                        load(userInfo.avatar).
                        override(min, min).
                        centerCrop().
                        into(background)
            } else {
                background.setBackgroundColor(context.resources.getColor(R.color.videoChatBg))
            }

            // isQuiet 0 with isBusy 0 shows ic_free, and isQuiet 0 with isBusy 1 shows ic_connect.
            // Any other pair, such as isQuiet 1, shows ic_not_disturb.
            if (userInfo.isQuiet == 0 && userInfo.isBusy == 0) {
                status.text = ""
                val drawable = context.resources.getDrawable(R.mipmap.ic_free)
                // setCompoundDrawables draws with the drawable's own bounds, so without setBounds
                // the icon would have zero size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                status.setCompoundDrawables(drawable, null, null, null)
            } else if (userInfo.isQuiet == 0 && userInfo.isBusy == 1) {
                status.text = ""
                val drawable = context.resources.getDrawable(R.mipmap.ic_connect)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                status.setCompoundDrawables(drawable, null, null, null)
            } else {
                status.text = ""
                val drawable = context.resources.getDrawable(R.mipmap.ic_not_disturb)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                status.setCompoundDrawables(drawable, null, null, null)
            }

            // INVISIBLE keeps the badge's space in the layout. setTextWithColor makes it visible
            // again only when age is not empty.
            age.visibility = View.INVISIBLE
            description.text = userInfo.description

            if (!TextUtils.isEmpty(userInfo.age)) {
                age.background.colorFilter =
                        ColorFilterUtil.create("")
                setTextWithColor(age, "", userInfo.age)
            }

            itemView.setOnClickListener {
                val intent = Intent(context, UserProfileActivity::class.java)
                intent.putExtra("uid", userInfo.uid)
                context.startActivity(intent)
            }

            if (userInfo.isAuth == 1) {
                verifyIcon.visibility = View.VISIBLE
            } else {
                verifyIcon.visibility = View.GONE
            }

        }
    }

    fun setTextWithColor(view: TextView, color: String, str: String?) {
        // An empty or null str leaves the view untouched, so it keeps the visibility it had before
        // the call.
        if (!TextUtils.isEmpty(str)) {
            view.text = str
            view.visibility = View.VISIBLE;
            view.background.colorFilter = ColorFilterUtil.create(color)
        }
    }
}
