/*
 * Shows one tab per gift type in a LinearLayout, with the sender, the gift and a running count
 * drawn as digit images, and removes each tab 8 seconds after its latest gift. showGift reuses the
 * tab kept in views for that type, or inflates and adds a new one, and then bindGiftView fills it
 * in. The count is kept in the gift image's tag. removals holds each tab's pending removal, so a
 * repeat gift reposts that removal and the count keeps rising until the tab is taken down.
 */
package unnamed

import android.content.Context
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.mijian.main.R
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

class GiftTabManager(val container: LinearLayout) {

    private val tag = GiftTabManager::class.java.simpleName
    private val context: Context = container.context
    /**
     * Keyed by gift type. The removal runnable drops the entry at the same time as it detaches the
     * view.
     */
    val views = ArrayMap<Int, View>()
    /**
     * The pending removal of each tab, which a repeat of its gift type cancels.
     */
    private val removals = ArrayMap<View, Runnable>()

    /**
     * @param giftType 礼物类型
     * @param userInfo 送礼者
     */
    fun showGift(giftType: Int, userInfo: NimUserInfo) {
        // A repeated type rebinds the existing tab, which raises its count and restarts its timer.
        if (views.containsKey(giftType)) {
            bindGiftView(views[giftType], giftType, userInfo)
        } else {
            val view = createTabView()
            container.addView(view)
            bindGiftView(view, giftType, userInfo)
            views.put(giftType, view)
        }
    }

    private fun createTabView(): View {
        // With a null root, the layout's own root parameters are dropped, and addView gives the
        // view the container's defaults.
        return LayoutInflater.from(container.context).inflate(R.layout.view_gift_animation_tab, null)
    }

    private fun bindGiftView(view: View?, giftType: Int, info: NimUserInfo) {
        view?.let {
            // Cancels the removal queued by the previous bind of this tab, so only the newest one
            // runs.
            view.removeCallbacks(removals[view])
            // The tag holds the gift type so that the removal can find the map entry to drop.
            view.tag = giftType
            val avatar: ImageView = view.findViewById(R.id.avatar)
            val userName: TextView = view.findViewById(R.id.user_name)
            val description: TextView = view.findViewById(R.id.description)
            val giftImage: ImageView = view.findViewById(R.id.gift_image)

            // Four slots hold counts up to 9999. A fifth digit, as in 10000, indexes past the
            // list, and the error is caught and logged below.
            val giftNums: List<ImageView?> = listOf(
                    view.findViewById(R.id.gift_num_1),
                    view.findViewById(R.id.gift_num_2),
                    view.findViewById(R.id.gift_num_3),
                    view.findViewById(R.id.gift_num_4))

            // Load failures are caught and logged, so binding continues with the rest of the tab.
            if (!TextUtils.isEmpty(info.avatar)) {
                try {
                    GlideApp.with(context).load(info.avatar)
                            .transform(CircleCrop())
                            .into(avatar)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (!TextUtils.isEmpty(info.name))
                userName.text = info.name

            val giftDesc = getGiftText(giftType)
            if (!TextUtils.isEmpty(giftDesc)) {
                description.text = giftDesc
            }

            // Types outside 0 to 7 give 0, and the image keeps its earlier state.
            val giftIconRes = getGiftIconRes(giftType)
            if (giftIconRes != 0) {
                giftImage.visibility = View.VISIBLE
                giftImage.setImageDrawable(context.resources.getDrawable(giftIconRes))
            }

            // A fresh tab has no tag and shows 1. Each later bind adds one, so the third gift of a
            // type shows 3.
            var currentCount = if (giftImage.tag != null) (giftImage.tag as Int) + 1 else 1
            giftImage.tag = currentCount

            // Each decimal digit fills a slot from the left: 12 puts 1 in slot one and 2 in slot
            // two. Slots past the last digit are left as they were.
            currentCount.toString().forEachIndexed { index, char ->
                try {
                    val code = char.toString().toInt()
                    if (code in 0..9) {
                        giftNums[index]?.visibility = View.VISIBLE
                        giftNums[index]?.setImageDrawable(context.resources.getDrawable(getDigitIconRes(code)))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Each bind queues its own removal 8000 ms later, in place of the earlier one, which
            // hides the tab, drops its map entry and detaches it.
            val removal = Runnable {
                view.visibility = View.GONE
                view.tag?.let {
                    // Dropping the entry by the tab's type keeps showGift from rebinding a
                    // detached view.
                    views.remove(view.tag as Int)
                }
                container.removeView(view)
                removals.remove(view)
            }
            removals[view] = removal
            view.postDelayed(removal, 1000 * 8)
        }
    }

    /**
     * Maps 0 to 9 to digit images; any other value gives 0.
     */
    private fun getDigitIconRes(digit: Int): Int {
        return when (digit) {
            0 -> R.mipmap.num_0
            1 -> R.mipmap.num_1
            2 -> R.mipmap.num_2
            3 -> R.mipmap.num_3
            4 -> R.mipmap.num_4
            5 -> R.mipmap.num_5
            6 -> R.mipmap.num_6
            7 -> R.mipmap.num_7
            8 -> R.mipmap.num_8
            9 -> R.mipmap.num_9
            else -> 0
        }
    }

    /**
     * Types 0 to 7 have captions. Other types get none, so the caption set earlier stays.
     */
    private fun getGiftText(giftType: Int): String {
        return when (giftType) {
            0 -> {
                "送了一个棒棒糖"
            }
            1 -> {
                "送了一朵玫瑰花"
            }
            2 -> {
                "送了一个吻"
            }
            3 -> {
                "送了一个心型烟花"
            }
            4 -> {
                "送了一顶钻石王冠 布灵布灵~"
            }
            5 -> {
                "送了一场红包雨"
            }
            6 -> {
                "送了一个love烟花"
            }
            7 -> {
                "送了一辆法拉利 呜哇 呜哇~"
            }
            else -> ""
        }
    }

    private fun getGiftIconRes(giftType: Int): Int {
        return when (giftType) {
            0 -> {
                R.mipmap.lollipop_hit
            }
            1 -> {
                R.mipmap.flower_hit
            }
            2 -> {
                R.mipmap.kiss_hit
            }
            3 -> {
                R.mipmap.heart_hit
            }
            4 -> {
                R.mipmap.crown_hit
            }
            5 -> {
                R.mipmap.red_packet_hit
            }
            6 -> {
                R.mipmap.love_hit
            }
            7 -> {
                R.mipmap.car_hit
            }
            else -> 0
        }
    }
}
