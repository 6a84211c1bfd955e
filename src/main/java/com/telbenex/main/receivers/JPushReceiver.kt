/*
 * Only a static helper, reachable from Java through @JvmStatic, that gives the notifications'
 * icon.
 */
package com.telbenex.main.receivers

import com.mijian.main.R

class JPushReceiver {
    companion object {
        /**
         * Gives the small icon of the app's notifications.
         */
        @JvmStatic
        fun notificationSetting(): Int = R.mipmap.ic_launcher
    }
}
