/*
 * Tests the profile screen opened from the dashboard drawer. It covers showing the stored profile,
 * checking and saving edits, and refusals and session errors from the server. It also covers
 * changing the picture through gallery pick, crop and upload. Robolectric does not launch started
 * activities, so the tests take each started intent themselves. They answer it or build its
 * activity, then feed the result back to the dashboard. A save is judged in three places: the stub
 * server's requests and user record, the prefs, and the drawer header.
 */
package com.garlaren.acquisition.view.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.model.edit_profile.EditProfileModel
import com.garlaren.acquisition.model.update_profile_pic.ProfilePicModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.image_crop.ImageCropActivity
import com.garlaren.acquisition.view.activity.MainDashboard
import com.garlaren.acquisition.view.fragments.DrawerScreens.app
import com.garlaren.acquisition.view.fragments.DrawerScreens.dashboard
import com.garlaren.acquisition.view.fragments.DrawerScreens.loggedIn
import com.garlaren.acquisition.view.fragments.DrawerScreens.openFromDrawer
import com.garlaren.acquisition.view.fragments.DrawerScreens.requests
import com.garlaren.acquisition.view.fragments.DrawerScreens.tap
import com.garlaren.acquisition.view.fragments.DrawerScreens.toast
import com.garlaren.acquisition.view.fragments.DrawerScreens.type
import com.garlaren.acquisition.view.fragments.DrawerScreens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyProfileFragmentTest {
    private lateinit var dash: MainDashboard

    @Before
    fun setUp() {
        TestHost.setUp()
        loggedIn()
    }

    private fun open(): MyProfileFragment {
        dash = dashboard()
        // Fails with a class cast if the drawer entry shows a different fragment.
        return openFromDrawer(dash, R.id.nav_my_profile) as MyProfileFragment
    }

    private fun MyProfileFragment.field(id: Int) = requireView().findViewById<EditText>(id)
    private fun MyProfileFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * Whatever sits in the frame now, used to tell whether the profile screen has been replaced.
     */
    private fun shown() = dash.supportFragmentManager.findFragmentById(R.id.activity_main_dashboard_fl_frame_layout)
    /**
     * Reads a text from the drawer header, which a save should refresh.
     */
    private fun header(id: Int) = dash.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view)
        .getHeaderView(0).findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheStoredProfile() {
        val f = open()
        // Values come from the stub server's user through loggedIn. Name and location appear both
        // in the edit fields and in the header texts.
        assertEquals("Rahul Patil", f.text(R.id.fragment_my_profile_edt_first_name))
        assertEquals("9822012345", f.text(R.id.fragment_my_profile_edt_mobile))
        assertEquals("rahul.patil@example.com", f.text(R.id.fragment_my_profile_edt_email))
        assertEquals("Shivajinagar, Pune", f.text(R.id.fragment_my_profile_edt_location))
        assertEquals("Rahul Patil", f.text(R.id.fragment_my_profile_txt_user_name))
        assertEquals("Shivajinagar, Pune", f.text(R.id.fragment_my_profile_txt_user_location))
    }

    @Test
    fun aStoredNullMobileShowsEmptyAndMustBeFilledBeforeSaving() {
        // The literal text null, not a missing value.
        ACU.MySP.setSPString(app, ACU.MOBILE_NO, "null")
        val f = open()
        assertEquals("", f.text(R.id.fragment_my_profile_edt_mobile))
        // Saving is refused on the device, so no request reaches the server.
        tap(f.requireView().findViewById(R.id.fragment_my_profile_txt_update_profile))
        assertEquals("Invalid Mobile Number", toast())
        assertTrue(requests("edit_profile").isEmpty())
    }

    @Test
    fun editAndSave() {
        val f = open()
        val save = f.requireView().findViewById<TextView>(R.id.fragment_my_profile_txt_update_profile)
        // With email and mobile both invalid, the email message comes first, so email is checked
        // before mobile.
        type(f.field(R.id.fragment_my_profile_edt_email), "rahul.patil@")
        // Five digits, which the mobile check refuses.
        type(f.field(R.id.fragment_my_profile_edt_mobile), "98220")
        tap(save)
        assertEquals(ACU.MSG.INVALID_EMAIL, toast())
        type(f.field(R.id.fragment_my_profile_edt_email), "rahul.s.patil@example.com")
        tap(save)
        assertEquals("Invalid Mobile Number", toast())
        assertTrue(requests("edit_profile").isEmpty())

        type(f.field(R.id.fragment_my_profile_edt_mobile), "9822099999")
        type(f.field(R.id.fragment_my_profile_edt_first_name), "Rahul S. Patil")
        type(f.field(R.id.fragment_my_profile_edt_location), "Kothrud, Pune")
        tap(save)
        // A successful save replaces the profile screen.
        waitFor("the profile screen to close") { shown() !is MyProfileFragment }

        // single() also asserts that the save sent exactly one request.
        val sent = requests("edit_profile").single()
        assertEquals(listOf("Rahul S. Patil", "9822099999", "Kothrud, Pune", "rahul.s.patil@example.com"),
            listOf(sent["name"], sent["contact"], sent["address"], sent["email"]))
        val user = TestHost.server.user("1")!!
        assertEquals("Rahul S. Patil", user["name"])
        assertEquals("rahul.s.patil@example.com", user["email"])
        assertEquals(app.getString(R.string.edit_profile_successfully), toast())
        assertEquals("Rahul S. Patil", ACU.MySP.getSPString(app, ACU.USER_NAME, ""))
        assertEquals("9822099999", ACU.MySP.getSPString(app, ACU.MOBILE_NO, ""))
        assertEquals("rahul.s.patil@example.com", ACU.MySP.getSPString(app, ACU.USER_EMAIL, ""))
        assertEquals("Kothrud, Pune", ACU.MySP.getSPString(app, ACU.ADDRESS, ""))
        // The drawer header shows the new name and email without the dashboard being rebuilt.
        assertEquals("Rahul S. Patil", header(R.id.nav_header_dashboard_txt_name))
        assertEquals("rahul.s.patil@example.com", header(R.id.nav_header_dashboard_txt_email))
    }

    @Test
    fun aRefusedOrFailedSaveShowsTheServerMessageAndKeepsTheScreen() {
        val f = open()
        val save = f.requireView().findViewById<TextView>(R.id.fragment_my_profile_txt_update_profile)
        // An empty name is not refused on the device here; the request goes out and the server's
        // message is shown.
        type(f.field(R.id.fragment_my_profile_edt_first_name), "")
        tap(save)
        waitFor("the refusal") { toast() == "Please enter name" }

        // A token the server does not accept, so the next save fails with the session message.
        ACU.MySP.setSPString(app, ACU.USER_TOKEN, "tok-revoked")
        type(f.field(R.id.fragment_my_profile_edt_email), "rahul.patil@example.com")
        tap(save)
        waitFor("the error") { toast() == "Session expired, please login again" }

        // Neither failure closed the screen or changed the email on the server or in prefs.
        assertTrue(shown() is MyProfileFragment)
        assertEquals("rahul.patil@example.com", TestHost.server.user("1")!!["email"])
        assertEquals("rahul.patil@example.com", ACU.MySP.getSPString(app, ACU.USER_EMAIL, ""))
    }

    /** A picture in the device's gallery, as the gallery hands it back. */
    private fun galleryPicture(name: String): Uri {
        // Creates DCIM under external storage first, since the file's parent may not exist yet.
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/$name").apply { parentFile!!.mkdirs() }
        // A 400 by 300 solid-colour JPEG at quality 90, a real decodable image for the crop
        // screen.
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 120, 200)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    /** Taps the camera badge and answers the gallery that opens with [picture]. */
    private fun pick(f: MyProfileFragment, picture: Uri) {
        tap(f.requireView().findViewById(R.id.fragment_my_profile_ll_edit))
        // Taking the started intent also removes it from the shadow's queue, so the next read sees
        // what the screen starts after the pick.
        val gallery = shadowOf(dash).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        // Answers the gallery as if a picture had been chosen, with its Uri as the result data.
        shadowOf(dash).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picture))
        DrawerScreens.idle()
    }

    @Test
    fun pictureIsPickedCroppedAndUploaded() {
        val f = open()
        val picture = f.requireView().findViewById<ImageView>(R.id.fragment_my_profile_img_profile_pic)
        // The placeholder loads asynchronously; it is kept so the test can later show that the
        // drawable was replaced.
        waitFor("the placeholder") { picture.drawable != null }
        val placeholder = picture.drawable
        pick(f, galleryPicture("field.jpg"))
        val cropIntent = shadowOf(dash).nextStartedActivityForResult.intent
        assertEquals(ImageCropActivity::class.java.name, cropIntent.component!!.className)
        // The crop screen is built here from the started intent, since it is not launched on its
        // own under Robolectric.
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, cropIntent).setup().get()
        tap(crop.findViewById(R.id.btn_done))
        waitFor("the crop to finish") { crop.isFinishing }
        // The crop writes its output path to prefs, and that file must be non-empty.
        val cropped = ACU.MySP.getSPString(app, ACU.CROP_IMAGE_PATH, "")
        assertTrue(File(cropped).length() > 0)
        // Hands the crop's own result code and intent back to the dashboard, as the system would.
        shadowOf(dash).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        // The upload counts as done once the server's user has a picture address. The prefs must
        // then carry the same address.
        waitFor("the upload") { TestHost.server.user("1")!!["profile_pic"] != "" }
        val url = TestHost.server.user("1")!!["profile_pic"]!!
        waitFor("the new picture's address") { ACU.MySP.getSPString(app, ACU.USER_PROFILE, "") == url }
        val part = TestHost.server.uploads().last()
        assertEquals("profile_pic", part.name)
        // The uploaded part has the cropped file's size, so that file is sent unchanged.
        assertEquals(File(cropped).length(), part.size)
        // Compared by identity, so any new drawable object counts as the cropped picture shown.
        waitFor("the cropped picture to show") { picture.drawable !== placeholder }
    }

    @Test
    fun aCancelledCropUploadsNothing() {
        val f = open()
        pick(f, galleryPicture("field.jpg"))
        val cropIntent = shadowOf(dash).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, cropIntent).setup().get()
        tap(crop.findViewById(R.id.btn_cancel))
        shadowOf(dash).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // Gives any upload half a second to start before checking that none did. An upload
        // starting later would go unseen.
        Thread.sleep(500); DrawerScreens.idle()
        assertTrue(requests("update_user_pro_pic").isEmpty())
    }

    @Test
    fun answersThatCannotBeHandledAreNotReportedAsSuccess() {
        val f = open()
        // The callbacks are called directly with empty models, and each must toast the server-down
        // message rather than report success.
        f.onEditProfileSuccess(0, EditProfileModel()) // no result in it
        assertEquals(app.getString(R.string.server_is_down), toast())
        // Reset, so the second check sees only the toast of the second call.
        ShadowToast.reset()
        f.onUpdateProfilePicSuccess(0, ProfilePicModel())
        assertEquals(app.getString(R.string.server_is_down), toast())
        // an answer that comes after the screen has closed is dropped
        dash.supportFragmentManager.beginTransaction().remove(f).commitNow()
        // No assertion follows: this call fails the test only by throwing.
        f.onEditProfileSuccess(0, EditProfileModel())
    }

    @Test
    fun aPickedFileThatIsNoPictureIsRefused() {
        val f = open()
        // a picture whose provider can't be read
        pick(f, Uri.parse("content://com.example.gone/images/7"))
        // The unreadable pick is refused by toast, and the screen keeps running.
        assertEquals("Invalid file format!", toast())
        ShadowToast.reset()
        // A file with a .webp name whose 64 bytes form no picture.
        val webp = File(Environment.getExternalStorageDirectory(), "DCIM/field.webp").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        pick(f, Uri.fromFile(webp))
        assertEquals("Invalid file format!", toast())
        // Both gallery intents were taken by pick, so null means nothing else was started, in
        // particular no crop screen.
        assertNull(shadowOf(dash).nextStartedActivityForResult)  // no crop screen
        assertTrue(requests("update_user_pro_pic").isEmpty())
        // The screen is still attached after both refusals.
        assertNotNull(f.view)
    }
}
