/*
 * Extends AnimationDrawable to report the end of a one-shot run. It also takes its intrinsic size
 * from the width and height it was given, not from its frames.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper

/**
 * A gift's frame animation, drawn at the given size. Played one-shot, it calls onFinish once its
 * last frame has been shown for that frame's duration.
 */
open class GiftFrameAnimation(val context: Context?, val giftType: GiftType,
                              private val width: Int, private val height: Int) : AnimationDrawable() {
    /**
     * Bound to the main looper, so onFinish runs on the main thread whichever thread selected the
     * frame.
     */
    private val handler = Handler(Looper.getMainLooper())

    open fun onFinish() {
    }

    override fun selectDrawable(index: Int): Boolean {
        val selected = super.selectDrawable(index)
        // AnimationDrawable selects each frame as it advances; only the last frame of a running
        // one-shot animation schedules onFinish. The delay is that frame's own duration, so a last
        // frame of 80 ms ends the run 80 ms after it appears.
        if (isOneShot && isRunning && index == numberOfFrames - 1) {
            handler.postDelayed({ onFinish() }, getDuration(index).toLong())
        }
        return selected
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height
}
