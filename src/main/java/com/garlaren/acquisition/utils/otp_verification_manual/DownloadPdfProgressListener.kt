/*
 * Logs download progress as a whole percentage each time the downloader reports bytes.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import com.downloader.OnProgressListener
import com.downloader.Progress
import com.garlaren.acquisition.utils.LTU

internal object DownloadPdfProgressListener : OnProgressListener {
    override fun onProgress(progress: Progress) {
        // Multiplying before dividing keeps the integer result: 999 of 1000 bytes gives 99, not 0.
        val progressPercent = progress.currentBytes * 100 / progress.totalBytes
        LTU.LE("MainDashboard", "download::$progressPercent")
    }
}
