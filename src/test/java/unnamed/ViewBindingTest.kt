package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mijian.main.R
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.telbenex.main.common.dtos.VideoRecord
import com.telbenex.main.profile.views.ProfileUserInfoTabVIew
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun profileTabReadsNameAndValueFromXml() {
        val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tabName, "年龄")
                .addAttribute(R.attr.tabValue, "18")
                .build()
        val tab = ProfileUserInfoTabVIew(context, attrs)
        assertEquals("年龄", tab.findViewById<TextView>(R.id.tab_name).text.toString())
        assertEquals("18", tab.findViewById<TextView>(R.id.tab_value).text.toString())

        tab.setTabValue("20")
        assertEquals("20", tab.findViewById<TextView>(R.id.tab_value).text.toString())
        assertEquals("18", tab.mTabValue)
    }

    @Test
    fun giftTabCountsPerGiftType() {
        val container = LinearLayout(context)
        val tabs = GiftTabManager(container)
        val sender = NimUserInfo("im_1", "Amy", "")
        repeat(3) { tabs.showGift(2, sender) }
        tabs.showGift(5, sender)

        assertEquals(2, container.childCount)
        val kissTab = tabs.views[2]!!
        assertEquals(3, kissTab.findViewById<ImageView>(R.id.gift_image).tag)
        assertEquals(View.VISIBLE, kissTab.findViewById<ImageView>(R.id.gift_num_1).visibility)
        assertEquals(View.GONE, kissTab.findViewById<ImageView>(R.id.gift_num_2).visibility)
        assertEquals("Amy", kissTab.findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals(1, tabs.views[5]!!.findViewById<ImageView>(R.id.gift_image).tag)
    }

    @Test
    fun callRecordShowsDuration() {
        fun content(seconds: Long): String {
            val view = LayoutInflater.from(context).inflate(CallRecordHolder.getLayoutId(), null)
            val record = VideoRecord()
            record.isConnected = 1
            record.telTime = seconds
            CallRecordHolder(view).bindRecord(record)
            return view.findViewById<TextView>(R.id.content).text.toString()
        }
        assertEquals("01:05", content(65))
        assertEquals("01:02:05", content(3725))
    }
}
