package com.garlaren.acquisition.view.activity

import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.interfaces.submit_work.SubmitWorkPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.scheme_list.ParamDatum_
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.view.fragments.VerificationHost
import com.orm.SugarRecord
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VerificationDocumentsTest {
    @Before
    fun setUp() { TestHost.setUp() }

    private fun document(paramId: String, url: String) = ParamDatum_().apply {
        schemeId = "101"; siteId = "5001"; this.paramId = paramId; optType = "5"; paramValue = url
    }.save()

    private fun value(paramId: String) =
        SugarRecord.findWithQuery(ParamDatum_::class.java, "select * from verification_data where param_id=?", paramId).single().paramValue

    /**
     * The verification data of a site: its documents (opt_type 5) as links on the back end. Nothing in the app stores
     * verification_data rows, nor asks for get_assign_location from the dashboard (only the dashboard's presenter
     * knows its answer), so the test stores the rows and asks for it as the app's own request would, with the
     * dashboard's presenter as listener.
     */
    @Test
    fun documentsOfTheVerificationDataAreDownloadedIntoTheSurveyFolder() {
        val dash = VerificationHost.dashboard()
        val url = TestHost.server.url() + "static/satbara.png"
        document("1012", url)
        document("1013", TestHost.server.url() + "uploads/missing.jpg")
        AsyncInteractor().validateCredentialsAsync(SubmitWorkPresenterImpl(dash), AppConstants.methodPost,
            AppConstants.TAG_ID_DISTRICT_VILLAGE_LIST, AppConstants.URL.DISTRICT_VILLAGE.url, mapOf("po_id" to "1"))
        val file = File(AppConstants.BASE_FOLDER_PATH, "satbara.png")
        TestHost.waitFor("the download") { value("1012") == file.path }
        assertArrayEquals(stubs.server.Server::class.java.getResourceAsStream("static/satbara.png")!!.readBytes(), file.readBytes())
        // a link the back end can't serve leaves no file and the link stays
        TestHost.waitFor("the failed download") { TestHost.server.requests().any { it["path"] == "/uploads/missing.jpg" } }
        Thread.sleep(200); VerificationHost.idle()
        assertFalse(File(AppConstants.BASE_FOLDER_PATH, "missing.jpg").exists())
        assertEquals(TestHost.server.url() + "uploads/missing.jpg", value("1013"))
        // the answer's locations replace the stored ones
        assertEquals(setOf("Paud", "Lavale", "Vadgaon", "Ghoti", "Taked"), SugarRecord.listAll(Village::class.java).map { it.villageName }.toSet())
    }
}
