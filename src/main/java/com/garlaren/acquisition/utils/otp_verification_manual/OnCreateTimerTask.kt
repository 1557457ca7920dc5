/*
 * TimerTask that fires on the Timer's background thread; each run logs, then posts
 * OnCreateRunnable so outDialog executes on the activity's UI thread.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import com.garlaren.acquisition.utils.LTU
import java.util.TimerTask

class  OnCreateTimerTask internal constructor(internal val activity: VerificationCodeManualActivity) : TimerTask() {
    override fun run() {

        LTU.LE(activity.TAG,"timer::")
        try {
            activity.runOnUiThread(OnCreateRunnable(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
