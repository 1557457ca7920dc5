/*
 * Exercises ImageCropActivity end to end on real bitmaps. Each test writes an 800x600 dark grey
 * JPEG, starts the crop screen with that file as its data, taps Done or Cancel, and waits for the
 * activity to finish. It then reads CROP_IMAGE_PATH from shared preferences and decodes the saved
 * file. A stamp is detected by counting bright pixels in the bottom band, because the source image
 * has none there.
 */
package com.garlaren.acquisition.utils.image_crop

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.utils.ACU
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCropActivityTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.setUp()
        // The base folder must exist before Done can write a file into it; the cancel test later
        // replaces it with a plain file to make saving fail.
        Constants.instance!!.BASE_FOLDER_PATH.let { File(it).mkdirs() }
    }

    /** The survey starts the crop with the picked picture (dark grey, 800x600) as its data. */
    private fun open(vararg extras: Pair<String, String>): ImageCropActivity {
        val file = File(app.getExternalFilesDir(null), "picked.jpg")
        // A solid colour has no bright pixels, so anything counted by stampPixels later must have
        // been drawn by the crop screen.
        file.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val intent = Intent(app, ImageCropActivity::class.java).setData(Uri.fromFile(file))
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(ImageCropActivity::class.java, intent).setup().get()
    }

    private fun tap(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        val end = System.currentTimeMillis() + 10000
        // Saving may run off the main looper, so this loop idles and sleeps in 20 ms steps until
        // the activity finishes, for at most 10 seconds; a timeout does not fail the test here.
        while (!a.isFinishing && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    /** Pixels of the stamp's white text in the bottom band of the saved picture. */
    private fun stampPixels(path: String): Int {
        val b = BitmapFactory.decodeFile(path)
        // Scans the bottom 200 rows, 800 x 200 = 160000 pixels for this image, and counts those
        // whose red channel is above 200; dark grey stays well below that, even after JPEG
        // compression.
        return (b.height - 200 until b.height).sumOf { y -> (0 until b.width).count { x -> Color.red(b.getPixel(x, y)) > 200 } }
    }

    @Test
    fun doneSavesAJpegStampedWithTheFixAndTime() {
        ACU.MySP.setSPString(app, ACU.CURR_LAT, "18.5236")
        ACU.MySP.setSPString(app, ACU.CURR_LONG, "73.6181")
        val crop = open()
        tap(crop, R.id.btn_done)
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val path = ACU.MySP.getSPString(app, ACU.CROP_IMAGE_PATH, "")
        // The path is passed as the failure message, so a wrong location shows what was actually
        // stored.
        assertTrue(path, path.startsWith(Constants.instance!!.BASE_FOLDER_PATH) && path.endsWith(".JPEG"))
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(path, it) }
        // The saved file is still an 800x600 JPEG, so Done with no crop area changed keeps the
        // full picture.
        assertEquals(listOf("image/jpeg", 800, 600), listOf(o.outMimeType, o.outWidth, o.outHeight))
        assertTrue(stampPixels(path) > 200)

        // asked to leave the picture as it is
        val plain = open("is_add_text_onimage" to "yes")
        tap(plain, R.id.btn_done)
        // Reads the path fresh, because the second Done overwrote CROP_IMAGE_PATH.
        assertEquals(0, stampPixels(ACU.MySP.getSPString(app, ACU.CROP_IMAGE_PATH, "")))
    }

    @Test
    fun cancelLeavesNoPathForTheSurvey() {
        // The stale path is set first, so an empty value afterwards proves that cancel clears it
        // rather than leaving it unset.
        ACU.MySP.setSPString(app, ACU.CROP_IMAGE_PATH, "/old/picture.JPEG")
        val crop = open()
        tap(crop, R.id.btn_cancel)
        assertEquals("", ACU.MySP.getSPString(app, ACU.CROP_IMAGE_PATH, ""))
        // Cancel still returns RESULT_OK, so the caller must tell a cancel apart by the empty
        // path, not by the result code.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)

        // storage that takes no file (a file where the folder should be): the screen closes as a cancel does
        ACU.MySP.setSPString(app, ACU.CROP_IMAGE_PATH, "/old/picture.JPEG")
        // A file of the same name where the folder should be means no picture can be written under
        // BASE_FOLDER_PATH.
        File(Constants.instance!!.BASE_FOLDER_PATH).apply { deleteRecursively(); writeText("") }
        val failed = open()
        tap(failed, R.id.btn_done)
        assertTrue(failed.isFinishing)
        // A failed save clears the old path just as cancel does, so the survey never picks up the
        // stale picture.
        assertEquals("", ACU.MySP.getSPString(app, ACU.CROP_IMAGE_PATH, ""))
    }
}
