/*
 * No-op pause callback for the downloader library; pausing runs no code.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import com.downloader.OnPauseListener

internal object DownloadPdfPauseListener : OnPauseListener {
    override fun onPause() {
    }
}
