/*
 * No-op cancel callback for the downloader library; a cancelled download triggers nothing.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import com.downloader.OnCancelListener

class DownloadPdfCancelListener internal constructor() : OnCancelListener {
    override fun onCancel() {
    }
}
