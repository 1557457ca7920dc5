/*
 * No-op start/resume callback for the downloader library; starting or resuming runs nothing.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import com.downloader.OnStartOrResumeListener

internal object DownloadPdfStartOrResumeListener : OnStartOrResumeListener {
    override fun onStartOrResume() {

    }
}
