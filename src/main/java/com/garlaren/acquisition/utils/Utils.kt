/*
 * Gathers app-wide helpers in a companion object: a modal progress dialog, soft keyboard control,
 * toasts, Glide image loading with fallback pictures, character-blocking input filters, a
 * file-extension classifier, and a routine that paints three lines of text onto a copy of a
 * bitmap. The only state a method writes is progressDialog, which showProgress creates and
 * stopProgress dismisses, so stopProgress is meant to follow a showProgress call. The remaining
 * fields are fixed values read by the filters or exposed through plain getters, including a Basic
 * authorization header built once when the companion is first loaded. Many of the methods catch
 * and print any exception rather than pass it on, so their failures show up only in the log.
 */
package com.garlaren.acquisition.utils

import android.app.ActionBar
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.garlaren.acquisition.R
import com.garlaren.acquisition.utils.image_crop.RoundedCornersTransformation

import java.io.FileNotFoundException

/**
 * All members sit in the companion object, so callers reach them as Utils.method() without
 * creating an instance.
 */
public class Utils {


    companion object {

        /**
         * Written by each showProgress call and read by stopProgress; being lateinit, it stays
         * unset until a showProgress call gets as far as creating the dialog.
         */
        lateinit var progressDialog: AlertDialog
        private var TAG: String = "Utils"

        fun getTAG(): String {
            return TAG
        }

        private var OS_TYPE = "0"
        private var appCode = ""
        private var authToken = ""

        private var CHOOSE_DATA_FROM_GIVEN_LIST = 222
        private var dataChoosed: String? = "dataChoosed"
        private var dataType: String? = "dataType"
        private var PLUS = "+"
        private var aliasText: String? = "medajsr"
        private var dataCompany: String? = "Company"
        private var dataIndustry: String? = "Industry"
        private var dataDesignation: String? = "Designation"
        private var dataSkills: String? = "Skills"
        private var dataLocation: String? = "Location"
        private var dataCompanyBenifits: String? = "Company Benifits"

        private var MAX_IMAGES_SELECTABLE = 5
        private var methodGet: String? = "GET"
        private var methodDelete: String? = "DELETE"
        private var methodPost: String? = "POST"
        private var methodPut: String? = "PUT"
        private var methodMultipart: String? = "MULTIPART"
        private var params = HashMap<String, String?>()
        private var APP_KEY : String? = "YOUR_APP_KEY"


        private var username = "YOUR_USERNAME"
        private var password = ""
        private var credentials: String = "$username:$password"
        /**
         * Built once when the companion is initialised, from username and password; because it is
         * a val, later changes to those vars do not alter it. Base64.DEFAULT ends its output with
         * a line break, which the replace strips so the header value stays on one line.
         */
        private val AUTH = "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.DEFAULT).replace("\n", "")
        private var refreshedFirebaseTokenValue:String? = ""
        private var errorMessage = "Error!"
        private var postalCode = ""
        private var city = ""
        private var state = ""
        private val MY_PERMISSIONS_REQUEST_CAMERA = 987
        private val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 988
        private var REQUEST_CAMERA = 121
        private var SELECT_FILE = 1
        private var RESULT_LOAD_IMAGE = 11
        private val MY_PERMISSIONS_REQUEST_READ_PHONE = 456
        private val KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates"

        private var blockCharacterSet: String = "~#^|$%&*!.,₹{}[]()+-_/><?:;"
        /**
         * Drops the typed chunk when the whole chunk occurs as a run inside blockCharacterSet,
         * returning "" so nothing is inserted; returning null keeps the input as typed. A single
         * "#" or the pair "{}" is dropped, while "a#" is kept because it is not a substring of the
         * set.
         */
        private var specialCharRemovalFilter: InputFilter? = InputFilter { source, start, end, dest, dstart, dend ->
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return@InputFilter ""
            }
            null
        }

        /**
         * Compared with blockCharacterSet this set lacks "&", ".", "-" and "_", so the filter
         * built on it lets those four characters through.
         */
        private var blockCharacterSetLowLevel: String = "~#^|$%*!,₹{}[]()+/><?:;"
        /**
         * Works the same way as specialCharRemovalFilter, but tests the chunk against
         * blockCharacterSetLowLevel.
         */
        private var sepcialCharRemovalFilterLowLevel: InputFilter? = InputFilter { source, start, end, dest, dstart, dend ->
            if (source != null && blockCharacterSetLowLevel.contains(("" + source))) {
                return@InputFilter ""
            }
            null
        }

        public fun getPLUS(): String {
            return PLUS
        }

        public fun getAPP_KEY(): String? {
            return APP_KEY
        }

        public fun getAUTH(): String? {
            return AUTH
        }

        /**
         * Builds the dialog in code: a centred horizontal row holding an indeterminate spinner and
         * a black 20sp wait message, inside an AlertDialog whose window wraps its content. Any
         * exception, such as a null context reaching mContext!!, is printed and no dialog appears.
         */
        fun showProgress(mContext: Context?) {
            try {
                val layout = LinearLayout(mContext)
                layout.orientation = LinearLayout.HORIZONTAL
                layout.setPadding(30, 30, 30, 30)
                layout.gravity = Gravity.CENTER
                // The spinner takes this params object; a fresh one is made below for the text
                // view, so the two views do not share one LayoutParams instance.
                var llParam = LinearLayout.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT
                )
                llParam.gravity = Gravity.CENTER
                layout.layoutParams = llParam
                val progressBar = ProgressBar(mContext)
                progressBar.isIndeterminate = true
                progressBar.setPadding(0, 0, 30, 0)
                progressBar.layoutParams = llParam
                llParam = LinearLayout.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT
                )
                llParam.gravity = Gravity.CENTER
                val tvText = TextView(mContext)
                tvText.text = mContext!!.getResources().getString(R.string.please_wait) // Message
                tvText.setTextColor(Color.parseColor("#000000"))
                tvText.textSize = 20f
                tvText.layoutParams = llParam
                layout.addView(progressBar)
                layout.addView(tvText)
                val builder = AlertDialog.Builder(mContext)
                // The dialog starts non-cancelable, and only after show() does the call at the end
                // make it cancelable, so once visible it can be closed with the back key.
                builder.setCancelable(false)
                builder.setView(layout)
                // Each call replaces progressDialog, so stopProgress dismisses only the most recently
                // created dialog.
                progressDialog = builder.create()
                val window: Window? = progressDialog!!.getWindow()!!
                if (window != null) {
                    val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
                    // Copies the window's current attributes first, so only width and height
                    // change and every other window setting stays as it was.
                    layoutParams.copyFrom(progressDialog!!.getWindow()!!.getAttributes())
                    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    progressDialog!!.getWindow()!!.setAttributes(layoutParams)
                }
                if (progressDialog == null || !progressDialog!!.isShowing) {
                    progressDialog?.show()
                }
                progressDialog.setCancelable(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun stopProgress(mContext: Context?) {
            try {
                // If showProgress never ran, reading the lateinit progressDialog throws, and the catch
                // below swallows it.
                if (progressDialog != null && progressDialog!!.isShowing) progressDialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show()
        }


        /**
         * Casts the context to Activity to reach the focused view; a non-Activity context or no
         * focused view throws, the exception is printed, and the keyboard stays as it was.
         */
        fun hideKeyboard(context: Context) {
            try {
                val inputMethodManager = (context.getSystemService(
                    Activity.INPUT_METHOD_SERVICE
                ) as InputMethodManager)
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                        (context as Activity).getCurrentFocus()!!.getWindowToken(),
                        0
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        public fun getBlockCharacterSet(): String {
            return blockCharacterSet
        }


        public fun getBlockCharacterSetLowLevel(): String {
            return blockCharacterSetLowLevel
        }

        /**
         * Same as the Context version but without the cast; with nothing focused the !! throws,
         * the catch prints it, and nothing is hidden.
         */
        fun hideKeyboard(activity: Activity) {
            try {
                val inputMethodManager = (activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE
                ) as InputMethodManager)
                inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus()!!.getWindowToken(),
                    0
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Requests the keyboard for edt with the SHOW_IMPLICIT flag; any exception, such as a
         * failed system-service cast, is printed instead of reaching the caller.
         */
        fun showKeyboard(activity: Activity, edt: EditText) {
            try {
                val inputMethodManager = (activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE
                ) as InputMethodManager)
                inputMethodManager.showSoftInput(
                    edt,
                    InputMethodManager.SHOW_IMPLICIT
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * An empty imageUrl loads the bundled photo_img instead, with the same options and
         * cross-fade, so the view always receives a request.
         */
        fun loadImageCircular(mContext: Context, imageUrl: String, imageView: ImageView) {
            try {

                // These four values are passed unchanged into RoundedCornersTransformation below.
                var cornerRadius = 25
                var borderWidth = 2
                var borderColorResId = 10
                var borderColor:String? = "#A5DC86"
                val options =
                    RequestOptions.bitmapTransform(
                        RoundedCornersTransformation(
                            mContext,
                            cornerRadius,
                            borderWidth,
                           borderColor,
                            borderColorResId
                        )
                    ).transforms(
                        FitCenter(), RoundedCorners(100)
                    )
                if (imageUrl != "") {

                    Glide.with(mContext).load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options).into(imageView)
                } else {
                    Glide.with(mContext).load(R.mipmap.photo_img)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options).into(imageView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A failed URL load shows photo_img through error(), and an empty URL loads photo_img
         * directly, so the view ends up with that picture in both cases.
         */
        fun loadImage(mContext: Context, imageUrl: String, imageView: ImageView) {
            try {
                val options =
                    RequestOptions()
                        .error(R.mipmap.photo_img)
                if (imageUrl != "") {
                    Glide.with(mContext).load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options).into(imageView)
                } else {
                    Glide.with(mContext).load(R.mipmap.photo_img)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options).into(imageView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * The result is "image", "application" or "notfound", or "" for a name with no dot.
     */
    fun extractMimeType( encoded:kotlin.String):kotlin.String {
        LTU.LE(TAG,"url::" + encoded.toString())
        // The extension keeps its leading dot and is everything after the last '.', so
        // "docs/report.PDF" gives ".PDF", which matches ".pdf" and yields "application". A dot
        // earlier in the path, as in "example.com/file", gives ".com/file" and so "notfound". A
        // string with no dot has no extension and gives "", so the image list keeps it in view.
        if (!encoded.contains(".")) return ""
        val extension = encoded.substring(encoded.lastIndexOf("."))
        LTU.LE(TAG,"url:ext:" + extension)
        // Every branch of the when below assigns fileKind, so the returned value is always one of
        // the words set there.
        var fileKind = ""
        // Each test lowercases the extension first, so ".JPEG" and ".jpeg" both give "image"; a
        // URL with a query after the name, such as "a.jpg?w=1", matches no list and gives
        // "notfound".
        when {
            (extension.equals("") || extension.equals(null)) -> {
                fileKind = "notfound"
            }
            (extension.toLowerCase().equals(".png") || extension.toLowerCase().equals(".jpg") || extension.toLowerCase().equals(".jpeg") || extension.toLowerCase().equals(".gif") || extension.toLowerCase().equals(".raw")) -> {
                fileKind = "image"
            }
            (extension.toLowerCase().equals(".doc") || extension.toLowerCase().equals(".pdf") || extension.toLowerCase().equals(".html") || extension.toLowerCase().equals(".xls") || extension.toLowerCase().equals(".xlsx")|| extension.toLowerCase().equals(".ods") || extension.toLowerCase().equals(".ppt") || extension.toLowerCase().equals(".pptx") || extension.toLowerCase().equals(".txt") || extension.toLowerCase().equals(".docx")) -> {
                fileKind = "application"
            }
            else -> {
                fileKind = "notfound"
            }
        }
        LTU.LE(TAG,"url:ext:" + fileKind)

        return fileKind
    }


        /**
         * Follows the same flow as loadImage with a URL, but the document picture replaces
         * photo_img both on a failed load and for an empty URL. A FileNotFoundException has its
         * own branch, which also passes "filenotfound" to LTU.LE before printing the stack trace.
         */
        fun loadImageDoc(mContext: Context, imageUrl: String, imageView: ImageView) {
            try {
                val options =
                    RequestOptions()
                        .error(R.mipmap.document)
                if (imageUrl != "") {
                    Glide.with(mContext).load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options).into(imageView)
                } else {
                    Glide.with(mContext).load(R.mipmap.document)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options).into(imageView)
                }
            }  catch (e: FileNotFoundException) {
                LTU.LE(TAG, "filenotfound")
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Unlike the URL loaders, this one has no try/catch: a null context or view fails at !!
         * and the exception reaches the caller. A null bitmap loads photo_img with the same
         * rounded-corner options.
         */
        fun loadImage(context: Context?, bitmap: Bitmap?, view: ImageView?) {

            var cornerRadius = 2
            var borderWidth = 2
            var borderColorResId = 2
            var borderColor:String? = "#FFFFFF"
            var options = RequestOptions.bitmapTransform(
                RoundedCornersTransformation(
                    context,
                    cornerRadius,
                    borderWidth,
                    borderColor,
                    borderColorResId
                )
            ).transforms(
                FitCenter(), RoundedCorners(10)
            )

            if (bitmap == null) {
                var builder:RequestBuilder<Drawable> = Glide.with(context!!)
                    .load(R.mipmap.photo_img)
                    .apply(options);
                    builder.into(view!!)
            } else {
                    var rb:RequestBuilder<Drawable> = Glide.with(context!!).load(bitmap)
                    .apply(options)
                rb.into(view!!)
            }


        }

        /**
         * With nothing focused, this falls back to a new unattached View, so a missing focus does
         * not throw as it does in hideKeyboard. There is no catch here, so a failing
         * system-service cast propagates.
         */
        fun hideKeyBoardFromView(mActivity: Activity) {
            val imm = mActivity.getSystemService(
                Activity.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(
                (mActivity.currentFocus ?: View(mActivity)).windowToken,
                0
            )

        }

        /**
         * Returns a new bitmap; the input is only read, drawn at the origin of the copy before the
         * three text lines go on top of it.
         */
        fun addTextOnBitmap(
            strText1: String,
            strText2: String,
            strText3: String,
            bitmap: Bitmap
        ): Bitmap {
            val bitmapConfig = bitmap.config
            // bitmap.config can be null for some bitmaps; ARGB_8888 is used then so createBitmap
            // always gets a config.
            val result = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmapConfig ?: Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            var paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.WHITE
            paint.textSize = 50f
            paint.style = Paint.Style.FILL
            // White fill with a black shadow blurred 10 px and shifted 10 px right and down keeps
            // the text readable on both light and dark photos.
            paint.setShadowLayer(10f, 10f, 10f, Color.BLACK)
            val bounds1 = Rect()
            paint.getTextBounds(strText1, 0, strText1.length, bounds1)
            if (bounds1.width() >= canvas.width - 4) {
                paint.textSize = 50f
            }
            val x = 10f
            // Subtracting half of (descent + ascent), which is negative, moves the baseline down
            // so the line's vertical centre lands at height − 150. For a 1000 px tall bitmap the
            // three lines centre at 850, 910 and 960, each starting at x = 10.
            val y = canvas.height - 50 - (paint.descent() + paint.ascent()) / 2 - 100
            // Converting through Int truncates the baseline to a whole pixel before drawing.
            canvas.drawText(strText1, x, y.toInt().toFloat(), paint)

            var paint2 = Paint(Paint.ANTI_ALIAS_FLAG)
            paint2.color = Color.WHITE
            paint2.textSize = 50f
            paint2.style = Paint.Style.FILL
            paint2.setShadowLayer(10f, 10f, 10f, Color.BLACK)
            val bounds2 = Rect()
            paint2.getTextBounds(strText2, 0, strText2.length, bounds2)
            if (bounds2.width() >= canvas.width - 4) {
                paint2.textSize = 50f
            }
            val y2  =  canvas.height - 50 - (paint2.descent() + paint2.ascent()) / 2 - 40
            canvas.drawText(strText2, x, y2.toInt().toFloat(), paint2)
            var paint3 = Paint(Paint.ANTI_ALIAS_FLAG)
            paint3.color = Color.WHITE
            paint3.textSize = 50f
            paint3.style = Paint.Style.FILL
            paint3.setShadowLayer(10f, 10f, 10f, Color.BLACK)
            val bounds3 = Rect()
            paint3.getTextBounds(strText3, 0, strText3.length, bounds3)
            if (bounds3.width() >= canvas.width - 4) {
                paint3.textSize = 50f
            }
            // This line centres at height − 40, 50 px below the second line's centre at height −
            // 90, while the first two lines are 60 px apart.
            val y3 = canvas.height - 100 - (paint3.descent() + paint3.ascent()) / 2 + 60
            canvas.drawText(strText3, x, y3.toInt().toFloat(), paint3)

            return result
        }
}

}
