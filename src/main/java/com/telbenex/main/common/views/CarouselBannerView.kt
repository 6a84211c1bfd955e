/*
 * Shows one banner at a time in a single ImageView and loads each image with Glide. setBannerList
 * resets to the first banner. With two or more banners, it posts nextBanner, which advances the
 * index cyclically and reposts itself. Detaching from the window stops the chain.
 */
package com.telbenex.main.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.telbenex.main.common.dtos.Banner
import unnamed.GlideApp

/**
 * Shows the banners' images one after another, moving to the next one every 3 s.
 */
class CarouselBannerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val imageView = ImageView(context)
    private var bannerList: List<Banner> = emptyList()
    private var index = 0

    private val nextBanner = object : Runnable {
        override fun run() {
            if (bannerList.isEmpty()) return
            // Wraps around: with 3 banners the index runs 0, 1, 2, 0.
            index = (index + 1) % bannerList.size
            showCurrent()
            postDelayed(this, INTERVAL)
        }
    }

    init {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Starts again from the first banner.
     */
    fun setBannerList(list: List<Banner>) {
        // Removing first keeps a single runnable chain, however often the list is set.
        removeCallbacks(nextBanner)
        bannerList = list
        index = 0
        if (list.isEmpty()) return
        showCurrent()
        if (list.size > 1) {
            postDelayed(nextBanner, INTERVAL)
        }
    }

    private fun showCurrent() {
        try {
            // Errors while starting a load are only printed, so one bad banner does not stop the
            // carousel.
            GlideApp.with(context).load(bannerList[index].image).into(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without this the runnable keeps reposting itself after the view leaves the window.
        removeCallbacks(nextBanner)
    }

    companion object {
        private const val INTERVAL = 3000L
    }
}
