/*
 * Checks the server for a newer app build and, when one is offered, asks the user in a dialog,
 * downloads the package to external storage while a notification is shown, then launches the
 * system installer. checkUpdate asks the update endpoint, and a 200 reply with status 1 and a
 * non-empty url leads to showUpdateDialog. Confirming starts downloadFile, which streams the body
 * into a ".temp" sibling and then renames it onto the target. Its listener cancels the
 * notification on either outcome and runs installApk on success. The notification always uses id
 * 1, which is how cancelNotification finds the one showDownloadNotification posted.
 */
package unnamed

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils

import cn.pedant.SweetAlert.SweetAlertDialog

import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.Update
import com.telbenex.main.main.activities.MainActivity
import com.telbenex.main.main.services.MainService
import com.telbenex.main.receivers.JPushReceiver
import com.mijian.main.R

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.TreeMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class AppUpdater(private val appContext: Context) {

    // Errors of the update check are ignored
    private object IgnoreErrorAction : Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable) {

        }
    }

    fun checkUpdate() {
        // A TreeMap keeps the parameters sorted by key, so "os" always comes before "version".
        val params = TreeMap<String, String>()
        // The reported version is a fixed string, not read from the installed package.
        params.put("version", "1.4.0.2")
        params.put("os", "android")
        // The request runs on a new thread, but results arrive on the main thread, which is where
        // the dialog has to be shown.
        ApiClient.retrofit().create(MainService::class.java)
                .checkUpdate(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Action1<Response<Update>> { response ->
                            if (response?.code == 200) {
                                val data = response.data
                                if (data != null && data.status == 1) {
                                    val downloadUrl = data.url
                                    if (!TextUtils.isEmpty(downloadUrl)) {
                                        // TextUtils.isEmpty treats null as empty, so the non-null
                                        // assertion holds once that check has passed.
                                        showUpdateDialog(downloadUrl!!)
                                    }
                                }
                            }
                        }, IgnoreErrorAction)
    }

    /**
     * Returns the target path plus ".temp". A leftover temp file is deleted and recreated empty.
     * When none exists, nothing is created here, and a createNewFile failure is only printed.
     */
    private fun prepareTempFile(file: File): File {
        val fileTempName = file.absolutePath + ".temp"
        val fileTemp = File(fileTempName)
        if (fileTemp.exists()) {
            fileTemp.delete()
            try {
                fileTemp.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return fileTemp
    }

    /**
     * Deletes any existing target first, so a package from an earlier run is never reused. The
     * call is enqueued, so the listener runs on an OkHttp worker thread rather than the main
     * thread.
     */
    private fun downloadFile(url: URL, target: File, listener: DownloadListener?) {
        if (target.exists()) {
            target.delete()
        }
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                // Called when no response arrives at all, for example on a connection or DNS
                // error.
                listener?.onFailure()
            }

            override fun onResponse(call: Call?, response: okhttp3.Response?) {
                var inputStream: InputStream? = null
                var fos: FileOutputStream? = null
                var bis: BufferedInputStream? = null
                var bos: BufferedOutputStream? = null
                val fileTemp = prepareTempFile(target)
                // The temp file is emptied again here so that the copy always starts from zero
                // bytes.
                if (fileTemp.exists()) {
                    fileTemp.delete()
                }
                fileTemp.createNewFile()
                // 循环取出流中的数据
                try {
                    // An error status is a failed download, not a package.
                    if (response?.isSuccessful != true) throw IOException("HTTP " + response?.code())
                    // A null body makes the assertion below throw, and the catch turns that into
                    // onFailure.
                    inputStream = response?.body()?.byteStream()
                    bis = BufferedInputStream(inputStream!!)
                    fos = FileOutputStream(fileTemp)
                    bos = BufferedOutputStream(fos)

                    // Copies in 4096-byte chunks until read returns -1 at the end of the body.
                    val buf = ByteArray(4096)
                    var len = bis.read(buf)
                    while (len != -1) {
                        bos.write(buf, 0, len)
                        len = bis.read(buf)
                    }
                    fos.flush()
                    // Writes the tail still held in the buffered stream before the file is
                    // renamed.
                    bos.flush()
                    // The target only appears after the whole body has been copied into the temp
                    // file.
                    fileTemp.renameTo(target)
                    listener?.onSuccess()
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener?.onFailure()
                } finally {
                    // Each stream is closed in its own try, so one failing close does not skip the
                    // others.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    try {
                        fos?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    try {
                        bis?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    try {
                        bos?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }

    fun showUpdateDialog(url: String) {
        val dialog = SweetAlertDialog(appContext)
        dialog.setTitleText("检查更新")
                .setContentText("发现有新版本")
                .setConfirmText("确定")
                .setConfirmClickListener {
                    dialog.dismiss()
                    // The notification goes up before the download starts and stays until the
                    // listener cancels it.
                    showDownloadNotification(appContext)

                    // Every update uses this same fixed path, so a new download replaces the
                    // previous package.
                    val filePath = Environment.getExternalStorageDirectory().toString() + "/telbenex/apk/telbenex.apk"
                    val apkFile = File(filePath)
                    if (!apkFile.parentFile.exists()) {
                        apkFile.mkdirs()
                    }
                    downloadFile(URL(url), File(filePath), object : DownloadListener {
                        override fun onFailure() {
                            cancelNotification()
                        }

                        override fun onSuccess() {
                            // Installation is launched first, and the notification is cancelled
                            // afterwards, on success and on failure alike.
                            installApk(appContext, filePath)
                            cancelNotification()
                        }
                    })
                }
                .show()
    }

    /**
     * 显示下载的noti
     */
    fun showDownloadNotification(context: Context) {
        // Builds and posts the notification through UiThread. Tapping it opens MainActivity
        // through a PendingIntent with request code 0 and no flags.
        UiThread.post {
            val notificationManager = context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = NotificationCompat.Builder(context)
            val contentTitle = context.getString(R.string.update_downloading) + "..."
            val contentText = context.getString(R.string.update_downloading)
            val largeIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
            val notificationIntent = Intent(context, MainActivity::class.java)
            val contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0)
            builder.setContentTitle(contentTitle).setContentIntent(contentIntent).setColor(Color.WHITE)
                    .setLargeIcon(largeIcon).setSmallIcon(JPushReceiver.notificationSetting()).setContentText(contentText)
            // Id 1 is the same id that cancelNotification removes.
            notificationManager.notify(1, builder.build())
        }
    }

    fun cancelNotification() {
        // Uses appContext rather than a passed context. Any exception from the system service is
        // only printed.
        UiThread.post {
            try {
                val notificationManager = appContext
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun installApk(context: Context, path: String) {
        val apkFile = File(path)
        if (apkFile.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.mijian.main.fileProvider", apkFile), "application/vnd.android.package-archive")
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive")
            }
            context.startActivity(intent)
        }
    }
}
