/*
 * Runnable that asks the owning activity to run its outDialog step.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

internal class OnCreateRunnable(private val timerTask: OnCreateTimerTask) : Runnable {
    override fun run() {

        timerTask.activity.outDialog()
    }

}
