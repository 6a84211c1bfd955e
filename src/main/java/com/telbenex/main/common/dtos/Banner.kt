/*
 * One carousel banner, whose image CarouselBannerView loads into its view.
 */
package com.telbenex.main.common.dtos

class Banner {
    var image: String? = null
}
