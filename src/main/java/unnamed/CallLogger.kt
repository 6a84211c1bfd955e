/*
 * Writes each message as one line appended to call.log, opening the file afresh in append mode on
 * every call.
 */
package unnamed

import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 * Appends call events to a log file in the app's files folder; Mine's report uploads that file.
 */
object CallLogger {
    private const val FILE_NAME = "call.log"

    @JvmStatic
    fun getLogFile(): File = File(MainApplication.instance.filesDir, FILE_NAME)

    @JvmStatic
    @Synchronized
    fun log(message: String) {
        try {
            FileWriter(getLogFile(), true).use { it.write(message + "\n") }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
