package com.garlaren.acquisition.view.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService

class UploadAlarmReceiver : BroadcastReceiver() {
    companion object {
        const val UPLOAD_JOB_ID = 1
    }


    override fun onReceive(context: Context, intent: Intent) {
        Log.e("TAG", "UploadIntentService::service started")

        // onReceive must return quickly, so the upload work is handed to UploadIntentService. It
        // goes as a job, since an app in the background may not start a service.
        val i = Intent(context, UploadIntentService::class.java)
        i.putExtra("foo", "bar")
        JobIntentService.enqueueWork(context, UploadIntentService::class.java, UPLOAD_JOB_ID, i)
    }

}
