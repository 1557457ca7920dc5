/*
 * Handles the result of a Firebase sign-in task for VerificationCodeManualActivity. In both
 * outcomes it hides the pbVerify progress bar and shows a toast. On success it reads the signed-in
 * user's phone number and schedules SignInSuccessRunnable, which passes control to the activity's
 * presenter. On failure it logs the exception.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.garlaren.acquisition.R
import com.garlaren.acquisition.utils.LTU

 internal class SignInCompleteListener(val activity: VerificationCodeManualActivity) :
    OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            LTU.LE(activity.TAG, "signInWithCredential:success")
            val progressBar = activity.findViewById(R.id.pbVerify) as ProgressBar?

            progressBar!!.visibility = View.GONE
            val user = task.getResult()!!.getUser()
            LTU.TOAST_L(activity, user?.phoneNumber + " verified successfully")
            // The no-argument Handler uses the current thread's Looper, so the runnable runs 500
            // ms later on that same thread.
            Handler().postDelayed(SignInSuccessRunnable(this), 500)

        } else {

            val progressBar = activity.findViewById(R.id.pbVerify) as ProgressBar?
            progressBar!!.visibility = View.GONE
            LTU.LE(activity.TAG, "signInWithCredential:failure " + task.exception)
            LTU.TOAST_L(activity, " Verification failed")
            if (task.exception is FirebaseAuthInvalidCredentialsException) {
                // The verification code entered was invalid
            }
        }

    }

}
