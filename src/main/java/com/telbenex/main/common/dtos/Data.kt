package com.telbenex.main.common.dtos

/**
 * Data of the endpoints whose answer carries nothing besides the code.
 */
class Data
