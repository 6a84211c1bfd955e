/*
 * Data of the call income endpoint: the amount earned.
 */
package com.telbenex.main.common.dtos

class Income {
    /**
     * In hundredths of a yuan.
     */
    var income: Int = 0
}
