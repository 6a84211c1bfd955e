/*
 * Binds one Video to a list cell, showing its name, like count, cover image and circular avatar.
 * Tapping the cell opens PlayVideoActivity with "vid", and tapping the avatar opens
 * UserProfileActivity with "uid". Views and image sizes are looked up once in init. bind can run
 * many times on a recycled holder, and each call replaces both click listeners.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.crashlytics.android.Crashlytics
import com.telbenex.main.common.dtos.Video
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.video.activities.PlayVideoActivity
import com.mijian.main.R

class VideoViewHolder(itemView: View) : BaseHolder(itemView) {
    companion object {
        /**
         * Exposed read-only through getLayoutRes so callers can inflate the cell layout.
         */
        private var layoutRes = R.layout.view_main
        val getLayoutRes: Int
            get() = layoutRes
    }

    val context: Context
    private val avatarView: ImageView
    private val coverView: ImageView
    private val nameView: TextView
    private val likeView: TextView
    private val imageWidth: Int
    private val imageHeight: Int

    init {
        context = itemView.context
        avatarView = itemView.findViewById(R.id.avatar)
        coverView = itemView.findViewById(R.id.bg)
        nameView = itemView.findViewById(R.id.name)
        likeView = itemView.findViewById(R.id.like)
        // Covers take half the screen width, with height 1.4 times that. On a 1080-pixel-wide
        // screen that is 540 by 756.
        imageWidth = ScreenUtils.getScreenWidth(context) / 2
        imageHeight = (imageWidth * 1.4f).toInt()
    }

    fun bind(video: Video) {
        nameView.text = video.name
        likeView.text = video.likeNum.toString()
        // An empty URL skips loading, so the view keeps whatever drawable it already holds.
        if (!TextUtils.isEmpty(video.coverUrl)) {
            GlideApp.with(context)
                    .load(video.coverUrl)
                    .override(imageWidth, imageHeight)
                    .centerCrop()
                    .into(coverView)
        }
        if (!TextUtils.isEmpty(video.avatar)) {
            // Only exceptions thrown while building the request land here. They are printed and
            // reported to Crashlytics.
            try {
                GlideApp.with(context)
                        .load(video.avatar)
                        .transform(CircleCrop())
                        .into(avatarView)
            } catch (e: Exception) {
                e.printStackTrace()
                Crashlytics.logException(e)
            }

        }
        // The lambda captures this call's video, so the tap uses the item bound most recently.
        itemView.setOnClickListener {
            val intent = Intent(context, PlayVideoActivity::class.java)
            intent.putExtra("vid", video.videoId)
            context.startActivity(intent)
        }

        avatarView.setOnClickListener {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("uid", video.uid)
            context.startActivity(intent)
        }
    }
}
