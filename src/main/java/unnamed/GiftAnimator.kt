/*
 * Plays a gift's frame animation in an ImageView, repeats it a set number of times and then hides
 * the view. play picks the gift by number, resets the counters and calls the matching play method.
 * That method gives startAnimation a frame count and a completion action. The action replays the
 * same gift until playedCount reaches repeatCount. The context and both counters live on the
 * instance, so a new play call resets the counts that an animation still running also reads.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView

import com.netease.nim.uikit.common.util.sys.ScreenUtil

import java.io.IOException

class GiftAnimator {
    private var context: Context? = null
    private val handler = Handler(Looper.getMainLooper())
    var repeatCount = 1
        private set

    var playedCount = 0

    fun play(context: Context, giftType: Int, imageView: ImageView) {
        this.context = context
        // Most gifts play three times and type 5 lowers that to two. Types outside 1 to 7 match no
        // branch and show nothing.
        repeatCount = 3
        // Counting starts at 1 for the first pass. With repeatCount 3, the finishes see 1, 2 and
        // then 3, so the gift plays three times before the view is hidden.
        playedCount = 1
        when (giftType) {
            1 -> {
                playFlower(imageView)
            }
            2 -> {
                playKiss(imageView)
            }
            3 -> {
                playHeart(imageView)
            }
            4 -> {
                playCrown(imageView)
            }
            5 -> {
                repeatCount = 2
                playRedPacket(imageView)
            }
            6 -> {
                playLove(imageView)
            }
            7 -> {
                playCar(imageView)
            }
        }
    }

    private fun playKiss(imageView: ImageView) {
        // 25 is the last frame index, so one pass has 26 frames. The other gifts follow the same
        // pattern with their own counts.
        startAnimation(imageView, GiftType.Kiss, 25) {
            if (playedCount < repeatCount) {
                playKiss(imageView)
                playedCount++
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    private fun playHeart(imageView: ImageView) {
        startAnimation(imageView, GiftType.Heart, 55) {
            if (playedCount < repeatCount) {
                playHeart(imageView)
                playedCount++
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    private fun playCrown(imageView: ImageView) {
        startAnimation(imageView, GiftType.Crown, 59) {
            if (playedCount < repeatCount) {
                playCrown(imageView)
                playedCount++
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    private fun playRedPacket(imageView: ImageView) {
        startAnimation(imageView, GiftType.RedPacket, 58) {
            if (playedCount < repeatCount) {
                playRedPacket(imageView)
                playedCount++
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    private fun playLove(imageView: ImageView) {
        startAnimation(imageView, GiftType.Love, 71) {
            if (playedCount < repeatCount) {
                playLove(imageView)
                playedCount++
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    private fun playFlower(imageView: ImageView) {
        startAnimation(imageView, GiftType.Flower, 48) {
            if (playedCount < repeatCount) {
                playFlower(imageView)
                playedCount++
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    private fun playCar(imageView: ImageView) {
        startAnimation(imageView, GiftType.Car, 32) {
            if (playedCount < repeatCount) {
                playCar(imageView)
                playedCount++
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    /**
     * Builds a frame animation with frames 0 through maxFrameIndex, each shown for 30 ms, then
     * attaches it to the view and starts it. onFinished runs when the animation reports that it
     * has ended.
     */
    private fun startAnimation(imageView: ImageView, giftType: GiftType, maxFrameIndex: Int,
                               onFinished: () -> Unit) {
        imageView.visibility = View.VISIBLE
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Overriding onFinish routes the animation's end to the caller's action, which decides
        // whether to replay or hide.
        val frameAnimation = object : GiftFrameAnimation(context,
                giftType, ScreenUtil.screenWidth, ScreenUtil.screenHeight) {
            override fun onFinish() {
                notifyFinished()
            }

            fun notifyFinished() {
                onFinished()
            }
        }
        // Set so that each start runs through the frames once and does not loop.
        frameAnimation.isOneShot = true
        try {
            // The asset path is the gift's folder, then a file named after the folder with 00.png
            // appended.
            val inputStream = context?.assets?.open("${giftType.folderName}/${giftType.folderName}00.png")
            // use closes the stream once decoding returns.
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            // For maxFrameIndex 25 this adds 26 frames of 30 ms, about 0.78 s per pass.
            for (i in 0..maxFrameIndex) {
                frameAnimation.addFrame(BitmapDrawable(context?.resources, bitmap), 30)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        imageView.setImageDrawable(frameAnimation)
        frameAnimation.start()
    }


}
