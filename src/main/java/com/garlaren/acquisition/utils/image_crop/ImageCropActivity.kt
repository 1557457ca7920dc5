/*
 * Shows the image from the launching intent's data URI in an `InstaCropperView`. `done` crops it
 * to at most 1024 px wide and, unless the "is_add_text_onimage" extra is "yes", stamps the stored
 * latitude, longitude and current time on it. It then writes a JPEG into
 * `Constants.BASE_FOLDER_PATH` and saves that path in shared preferences under
 * `ACU.CROP_IMAGE_PATH`. `cancel` and the back key store "" there instead. Every exit sets
 * `RESULT_OK` with an empty intent, so a caller tells success from cancel only by reading that
 * preference.
 */
package com.garlaren.acquisition.utils.image_crop

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.garlaren.acquisition.R
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.DTU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.yashoid.instacropper.InstaCropperView
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class ImageCropActivity : AppCompatActivity() {


    /**
     * Set only in the crop callback, to the JPEG written there.
     */
    var croppedFilePath: String? = null

    private var mInstaCropper: InstaCropperView? = null

    /**
     * Any value other than "yes", including null, leads to the location and time being stamped.
     */
    private var is_add_text_onimage: String? = "no"

    val TAG = "ImageCropActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        mInstaCropper = findViewById<View>(R.id.instacropper) as InstaCropperView
        val intent = intent

        mInstaCropper!!.setImageUri(intent.data)

        try {
            // A missing extra gives null, and null never equals "true", so the default layout
            // stays. 307×186 are raw pixels, not dp.
            if (intent.getStringExtra("is_background").equals("true", ignoreCase = true)) {
                val lp = RelativeLayout.LayoutParams(307, 186)
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                mInstaCropper!!.setLayoutParams(lp)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // `getStringExtra` returns null when the extra is absent, which counts as "not yes".
            is_add_text_onimage = intent.getStringExtra("is_add_text_onimage")
        } catch (e: Exception) {
            e.printStackTrace()
            is_add_text_onimage = "no"
        }


    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()
    }

    fun done(v: View) {
        LTU.LE(TAG, ":@:done::")
        // The progress indicator is stopped only inside the callback, on its success or failure
        // path.
        Utils.showProgress(this)
        // AT_MOST 1024 caps the output width. UNSPECIFIED lets the height follow the crop's aspect
        // ratio.
        mInstaCropper!!.crop(
                View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                object : InstaCropperView.BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap) {

                        var bmap: Bitmap? = null
                        // These defaults are used when no current location has been stored.
                        var lat = "Lat : " + ACU.MySP.getSPString(this@ImageCropActivity, ACU.CURR_LAT, "19.7515")
                        var lng = "Long : " + ACU.MySP.getSPString(this@ImageCropActivity, ACU.CURR_LONG, "75.7139")
                        var dtime = DTU.getCurrentDateTimeStamp("dd/MM/yyyy HH.mm.ss")

                        try {
                            // "yes" keeps the bitmap as it is; otherwise location and time are stamped on it
                            bmap = if (is_add_text_onimage.equals("yes"))
                                bitmap
                            else
                                Utils.addTextOnBitmap(lat, lng, dtime, bitmap)


                            LTU.LE(TAG, ":@:callback::")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Reading `instance` here also fills `Constants`' companion names and
                        // paths if they are not set yet.
                        val BASE_FOLDER_PATH = Constants.instance!!.BASE_FOLDER_PATH

                        val dir = File(BASE_FOLDER_PATH)
                        if (!dir.exists()) {
                            Log.e("", "not exit")
                            // `mkdir` creates only the last folder, "RMS_Survey", inside external
                            // storage.
                            dir.mkdir()
                        }
                        Log.e("", "is exit:" + dir.exists() )
                        val dateFormat = SimpleDateFormat("dd-MM-yyyy-hh-mm-ss")
                        val currentDateAndTime: String = dateFormat.format(Date())
                        // The name is the current epoch milliseconds, giving a path like
                        // ".../RMS_Survey/<millis>.JPEG".
                        croppedFilePath =  Constants.instance!!.BASE_FOLDER_PATH.toString() + "" +  System.currentTimeMillis() + ".JPEG"

                        val imageFile = File(croppedFilePath)
                        try {
                            val outputStream = FileOutputStream(imageFile)
                            try {
                                // JPEG quality 40 on the 0–100 scale.
                                bmap!!.compress(Bitmap.CompressFormat.JPEG, 40, outputStream)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            LTU.LE("croppedFilePath@", croppedFilePath!!)
                            // The path is stored before the stream is flushed and closed.
                            ACU.MySP.setSPString(getApplicationContext(), ACU.CROP_IMAGE_PATH, croppedFilePath)
                            outputStream.flush()
                            outputStream.close()

                            LTU.LE(TAG, ":@:finish::")
                            Utils.stopProgress(this@ImageCropActivity)
                            val returnIntent = Intent()
                            // The caller gets no data in the intent and reads the saved path from
                            // preferences.
                            setResult(RESULT_OK, returnIntent)
                            finish()

                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Nothing was saved: the screen closes as a cancel does.
                            Utils.stopProgress(this@ImageCropActivity)
                            // This clears the saved path and closes the screen with the same
                            // result code as a successful crop.
                            cancel(window.decorView)
                        }

                    }

                }
        )
    }


    /**
     * The empty string is the marker that no crop was saved.
     */
    fun cancel(v: View) {
        try {
            ACU.MySP.setSPString(getApplicationContext(), ACU.CROP_IMAGE_PATH, "")

            val returnIntent = Intent()
            setResult(RESULT_OK, returnIntent)
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // This clears the stored path, as `cancel` does.
        ACU.MySP.setSPString(getApplicationContext(), ACU.CROP_IMAGE_PATH, "")

        val returnIntent = Intent()
        setResult(RESULT_OK, returnIntent)
        finish()
    }
}
