package com.garlaren.acquisition.view.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class UploadAlarmReceiver : BroadcastReceiver() {
    companion object {
    }


    override fun onReceive(context: Context, intent: Intent) {
        Log.e("TAG", "UploadIntentService::service started")

        // onReceive must return quickly, so the upload work is handed to UploadIntentService.
        val i = Intent(context, UploadIntentService::class.java)
        i.putExtra("foo", "bar")
        context.startService(i)
    }

}
