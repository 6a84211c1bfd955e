/*
 * Binds one call record to a list row: a name, a round-cropped avatar, a call duration, a call
 * time, a tap that opens the user's profile and a long press handed to a listener. The constructor
 * looks up the row's views once, and bindRecord fills them each time the row is reused.
 * formatDuration and twoDigits turn a count of seconds into the duration text.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.telbenex.main.common.dtos.VideoRecord
import com.telbenex.main.profile.activities.UserProfileActivity
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.mijian.main.R
import com.netease.nim.uikit.common.util.sys.TimeUtil

class CallRecordHolder : BaseHolder {
    var listener: RecordActionListener? = null

    val context: Context
    private var avatar: ImageView
    private var name: TextView
    private var content: TextView
    private var time: TextView

    companion object {
        private var layoutId: Int = R.layout.view_chat
        fun getLayoutId() = layoutId
    }

    constructor(itemView: View) : super(itemView) {
        context = itemView.context
        avatar = itemView.findViewById(R.id.avatar)
        name = itemView.findViewById(R.id.name)
        content = itemView.findViewById(R.id.content)
        time = itemView.findViewById(R.id.time)

    }

    fun bindRecord(videoRecord: VideoRecord) {
        if (videoRecord != null) {
            name.text = videoRecord.name


            if (!TextUtils.isEmpty(videoRecord.avatar)) {
                try {
                    // Load failures are printed and logged to Crashlytics instead of thrown, so
                    // binding goes on. An empty avatar skips the load and leaves whatever image
                    // the view already holds.
                    GlideApp.with(context).load(videoRecord.avatar)
                            .placeholder(R.color.gray7)
                            .error(R.color.gray7)
                            .transform(CircleCrop()).into(avatar)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }

            }

            // A duration is shown only when isConnected is 1 and telTime is positive. For example,
            // isConnected 1 with telTime 0 falls to the last branch.
            if (videoRecord.isConnected == 0) {
                content.text = ""
            } else if (videoRecord.isConnected == 1 && videoRecord.telTime > 0) {
                content.text = "" + formatDuration(videoRecord.telTime)
            } else {
                // A recycled row keeps no earlier record's duration.
                content.text = null
            }

            time.text = TimeUtil.getTimeShowString(videoRecord.callTime * 1000, true)


            itemView.setOnClickListener {
                val intent = Intent(context, UserProfileActivity::class.java)
                intent.putExtra("uid", videoRecord.uid)
                context.startActivity(intent)
            }

            // Returning true consumes the long press, so no click fires after it, even while
            // listener is null.
            itemView.setOnLongClickListener {
                listener?.onRecordLongClick(videoRecord)
                true
            }
        }
    }

    // formats seconds as [hh:]mm:ss
    private fun formatDuration(duration: Long): String {

        // Worked example: 3725 seconds gives s = 5, m = 2, h = 1 and the text 01:02:05. 125
        // seconds has h = 0, so the hour part is left off and the text is 02:05.
        val s = duration % 60
        val m = duration % 3600 / 60
        val h = duration / 3600

        val builder = StringBuilder()
        if (h != 0L) {
            builder.append(twoDigits(h)).append(":")
        }

        return builder.append(twoDigits(m)).append(":").append(twoDigits(s)).toString()
    }

    private fun twoDigits(i: Long): String {
        // Values below 10 get one leading zero, so 7 gives 07. Hours of 100 or more keep all their
        // digits.
        return if (i < 10) "0" + i else "" + i
    }
}
