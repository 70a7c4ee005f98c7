package com.telvinix.yibankeji.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL

/**
 * Downloads the file at [url] into the app's download folder on a background thread, then
 * reports on the main thread where it was saved, or why it failed.
 */
class ApkDownloadManager(context: Context, private val url: String) {

    private val context = context.applicationContext
    private var listener: AndroidDownloadManagerListener? = null

    fun setListener(listener: AndroidDownloadManagerListener): ApkDownloadManager {
        this.listener = listener
        return this
    }

    fun download() {
        listener?.onPrepare()
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val file = File(dir, Uri.parse(url).lastPathSegment ?: "update.apk")
        val handler = Handler(Looper.getMainLooper())
        Thread {
            try {
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                handler.post { listener?.onSuccess(file.path) }
            } catch (e: Exception) {
                handler.post { listener?.onFailed(e) }
            }
        }.start()
    }

    interface AndroidDownloadManagerListener {
        fun onPrepare()
        fun onSuccess(path: String)
        fun onFailed(throwable: Throwable)
    }
}
