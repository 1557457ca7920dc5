/*
 * Application class that prepares the Sugar ORM database at startup and keeps one lazily built
 * Volley queue for network requests. onCreate stores the instance, initializes Sugar, creates
 * tables, then upgrades the schema from version 1 to 2. Other code reaches the app through
 * getInstance and submits requests with addToRequestQueue.
 */
package com.garlaren.acquisition

import android.content.Context

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.orm.SchemaGenerator
import com.orm.SugarApp
import com.orm.SugarContext
import com.orm.SugarDb

class AppController : SugarApp() {

    private var mRequestQueue: RequestQueue? = null

    /**
     * Timeout in milliseconds applied to every queued request.
     */
    private val socketTimeout = 10000

    // Lazily creates the shared Volley queue
    fun getRequestQueue(): RequestQueue {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(applicationContext)
        }
        return mRequestQueue!!
    }

    override fun onCreate() {
        super.onCreate()
        // getInstance returns null until this runs.
        instance = this
        SugarContext.init(this)
        val schemaGenerator = SchemaGenerator(this)

        // Create all needed tables
        schemaGenerator.createDatabase(SugarDb(this).db)


        // Do migrations in existing ones
        schemaGenerator.doUpgrade(SugarDb(this).db, 1, 2)

    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onTerminate() {
        super.onTerminate()
        try {
            SugarContext.terminate()
        } catch (e: Exception) {
            // Failures here are only printed, so shutdown proceeds.
            e.printStackTrace()
        }

    }

    fun <T> addToRequestQueue(req: Request<T>) {
        // Every request gets the same tag, this class's simple name.
        req.tag = TAG
        // A retry count of -1 leaves Volley no retry attempts, so each request gets one 10000 ms
        // try.
        req.retryPolicy = DefaultRetryPolicy(socketTimeout, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        getRequestQueue().add(req)
    }

    companion object {

        private var instance: AppController? = null

        @Synchronized
        fun getInstance(): AppController? {
            return instance
        }

        private val TAG = AppController::class.java.getSimpleName()
    }
}
