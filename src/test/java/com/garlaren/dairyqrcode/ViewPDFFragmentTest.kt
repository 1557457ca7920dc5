/*
 * Robolectric tests of the document viewer that verification mode opens from a survey form's
 * document parameter. Each test reaches the site list through VerificationHost, writes the
 * document's address into parameter 1012's label_value, starts a new-beneficiary survey and taps
 * that parameter's value icon, which resumes a ViewPDFFragment. The tests then drive its buttons,
 * dialogs and WebView client. They check the is_disc column of param_datum, toasts, started
 * intents and whether the fragment is still in the fragment manager. PrintManagerRecorder is a
 * shadow only for the print test, where it catches the PrintDocumentAdapter that the test then
 * drives as the spooler would.
 */
package com.garlaren.dairyqrcode

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.view.activity.MainDashboard
import com.garlaren.acquisition.view.fragments.SurveyListFragment
import com.garlaren.acquisition.view.fragments.SurveyReportFragment
import com.garlaren.acquisition.view.fragments.VerificationHost
import com.garlaren.acquisition.view.fragments.VerificationHost.idle
import com.garlaren.acquisition.view.fragments.VerificationHost.lay
import com.garlaren.acquisition.view.fragments.VerificationHost.top
import com.garlaren.dairyqrcode.view.fragments.ViewPDFFragment
import com.garlaren.elearning.utils.pdf_table.TableGenerator
import com.orm.SugarRecord
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Robolectric has no print manager of its own: this one keeps the jobs the app hands it, as the print spooler would get them. */
@Implements(PrintManager::class)
class PrintManagerRecorder {
    /**
     * Stands in for PrintManager.print. It records the job name and adapter in the order they
     * arrive and returns no PrintJob, so nothing is laid out or written until a test calls the
     * adapter itself.
     */
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        jobs.add(printJobName to documentAdapter)
        return null
    }

    /**
     * Kept in the companion, so it outlives a single test; a test that reads it empties it first.
     */
    companion object { val jobs = mutableListOf<Pair<String, PrintDocumentAdapter>>() }
}

@RunWith(RobolectricTestRunner::class)
class ViewPDFFragmentTest {
    /**
     * Runs before each test; VerificationHost.dashboard needs it for the seeded officer's login.
     */
    @Before
    fun setUp() { TestHost.setUp() }

    private val doc = "1012" // the 7/12 extract, a document parameter (opt_type 5) of Pune Ring Road
    /**
     * single() throws unless exactly one param_datum row has this param_id. The viewer's answers
     * write is_disc: N after verified, Y after not verified.
     */
    private fun isDisc() = SugarRecord.findWithQuery(ParamDatum::class.java, "select * from param_datum where param_id=?", doc).single().isDisc

    /** Verification mode, the site list of Pune Ring Road. */
    private fun siteList(): MainDashboard = VerificationHost.siteList(R.id.fragment_lineman_work_survey_cv_jsr_allocated_work).first

    /**
     * From the site list: a survey for a new beneficiary, its location and answers, then a tap on the document
     * parameter, whose value is [value] (nothing in the app fills a document's value in verification mode: the officer
     * picks it in acquisition mode).
     */
    private fun openDocument(dash: MainDashboard, value: String): ViewPDFFragment {
        // top asserts that the fragment is resumed, so this fails when the tap raises a dialog
        // instead of the viewer, as it does for an empty value.
        tapDocument(dash, value)
        return top(dash)
    }

    private fun tapDocument(dash: MainDashboard, value: String) {
        // The value is written before the survey is opened, so the form reads it when it builds
        // its parameter rows.
        SugarRecord.executeQuery("update param_datum set label_value=? where param_id=?", value, doc)
        top<SurveyListFragment>(dash).requireView().findViewById<View>(R.id.fragment_survey_list_txt_new_benf_survey).performClick(); idle()
        val v = top<SurveyReportFragment>(dash).requireView()
        for (id in listOf(R.id.fragment_survey_report_sp_select_district, R.id.fragment_survey_report_sp_select_tahsil,
                R.id.fragment_survey_report_sp_select_village, R.id.fragment_survey_report_sp_select_pada)) {
            // Index 1 is picked in each spinner in turn, district to pada. Idling after each pick
            // lets the main-looper work posted by that selection run before the next spinner is
            // set.
            v.findViewById<Spinner>(id).setSelection(1); idle()
        }
        v.findViewById<View>(R.id.fragment_survey_report_rb_mscdcl_yes).performClick()
        v.findViewById<View>(R.id.fragment_survey_report_rb_scheme_yes).performClick()
        v.findViewById<View>(R.id.fragment_survey_report_txt_start_survey).performClick(); idle()
        // Parameters sit in sections, each with its own inner RecyclerView, and both levels must
        // be laid out before findViewHolderForAdapterPosition returns holders. lay gives a 1080 by
        // 4000 frame, so a row outside it gives null and fails the !!.
        val sections = lay(v.findViewById<RecyclerView>(R.id.fragment_survey_report_rv_param)) as RecyclerView
        // The rows are walked lazily; single throws when no row, or more than one row, is labelled
        // "7/12 extract".
        val field = (0 until sections.adapter!!.itemCount).asSequence().flatMap { i ->
            val rows = lay(sections.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<RecyclerView>(R.id.list_item_survey_report_title_rv)) as RecyclerView
            (0 until rows.adapter!!.itemCount).asSequence().map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
        }.single { it.findViewById<TextView>(R.id.list_item_service_parameter_txt_field).text == "7/12 extract" }
        field.findViewById<View>(R.id.list_item_service_parameter_iv_field_val).performClick(); idle()
    }

    /**
     * Each tap idles the main looper, so dialogs, fragment transactions and toasts it posts are in
     * place before the next assertion.
     */
    private fun ViewPDFFragment.tap(id: Int) { requireView().findViewById<View>(id).performClick(); idle() }
    private fun ViewPDFFragment.web() = requireView().findViewById<WebView>(R.id.fragment_view_pdf_webview)
    private fun ViewPDFFragment.image() = requireView().findViewById<View>(R.id.fragment_view_image)
    /**
     * An empty list means the viewer has left the fragment manager, which is how the tests see it
     * close.
     */
    private fun open(dash: MainDashboard) = dash.supportFragmentManager.fragments.filterIsInstance<ViewPDFFragment>()
    private fun answer(which: Int) {
        // Answers whatever dialog was shown last; the cast throws if that dialog is not a platform
        // AlertDialog.
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.getButton(which).performClick(); idle()
    }

    @Test
    fun documentOpensInTheWebViewAndVerifiedReachesTheSurvey() {
        val dash = siteList()
        val url = TestHost.server.url() + "static/satbara.png"
        val pdf = openDocument(dash, url)
        // A .png address is loaded into the WebView unchanged, with the image view hidden.
        assertEquals(url, shadowOf(pdf.web()).lastLoadedUrl)
        assertEquals(View.GONE, pdf.image().visibility)
        // Verified writes N into is_disc, shows the verify message and closes the viewer.
        pdf.tap(R.id.fragment_view_pdf_txt_verified)
        assertEquals("N", isDisc())
        assertEquals(dash.getString(R.string.verfy_msg), ShadowToast.getTextOfLatestToast())
        assertTrue(open(dash).isEmpty())
    }

    @Test
    fun notVerifiedAnswersMarkTheDocumentAndOfferAnotherOne() {
        val dash = siteList()
        val url = TestHost.server.url() + "static/satbara.png"
        // "upload new image": message 1
        openDocument(dash, url).tap(R.id.fragment_view_pdf_txt_not_verified)
        // The positive answer marks the document Y, sets the SURVEY_IMG pref to "0" and shows the
        // camera/gallery chooser, with the viewer already closed.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Y", isDisc())
        assertEquals("0", ACU.MySP.getSPString(dash, ACU.SURVEY_IMG, ""))
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(chooser.isShowing)
        assertEquals(listOf(dash.getString(R.string.camera), dash.getString(R.string.gallery)),
            (0 until chooser.listView.adapter.count).map { chooser.listView.adapter.getItem(it).toString() })
        chooser.dismiss()
        assertTrue(open(dash).isEmpty())
        // "view other image": message 2, after the back key's "not verified"
        dash.supportFragmentManager.popBackStackImmediate(); idle()
        SugarRecord.executeQuery("update param_datum set is_disc='N' where param_id=?", doc)
        val pdf = openDocument(dash, url)
        pdf.tap(R.id.fragment_view_pdf_img_toolbar_back)
        // The toolbar back raises the same kind of question. The first negative keeps the viewer
        // open and raises a second dialog, whose negative marks Y and closes it.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(open(dash).isNotEmpty())
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Y", isDisc())
        assertTrue(open(dash).isEmpty())
    }

    @Test
    fun aStoredImageShowsInTheImageViewAndOtherDocumentsInTheViewer() {
        val dash = siteList()
        // A path in the app's files directory is shown in the image view, not the WebView.
        val image = openDocument(dash, File(dash.filesDir, "satbara.jpg").path)
        assertEquals(View.VISIBLE, image.image().visibility)
        assertEquals(View.GONE, image.web().visibility)
        // Skip closes the viewer without writing N or Y, so is_disc keeps its seeded value.
        image.tap(R.id.fragment_view_pdf_txt_skip)
        assertTrue(open(dash).isEmpty())
        assertEquals("", isDisc())

        dash.supportFragmentManager.popBackStackImmediate(); idle()
        val url = TestHost.server.url() + "uploads/satbara.pdf"
        val pdf = openDocument(dash, url)
        // A .pdf address is not loaded as it is. It goes inside the Google Docs viewer URL, with
        // embedded=true and the document address as its url parameter.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=$url", shadowOf(pdf.web()).lastLoadedUrl)
    }

    @Test
    fun aDocumentWithNoFileNameOffersAGalleryPictureInItsPlace() {
        val dash = siteList()
        // This calls tapDocument, not openDocument: with an empty value no viewer opens, and a
        // list dialog offers view image or view PDF instead.
        tapDocument(dash, "")
        val options = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf(R.string.popup_menu_view_image, R.string.popup_menu_view_pdf).map { dash.getString(it) }, shadowOf(options).items.map { it.toString() })
        // Item 1 is view PDF, which still leads to the camera/gallery chooser; item 1 there is
        // gallery.
        shadowOf(options).clickOnItem(1); idle()
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf(dash.getString(R.string.camera), dash.getString(R.string.gallery)), shadowOf(chooser).items.map { it.toString() })
        shadowOf(chooser).clickOnItem(1); idle()
        val gallery = shadowOf(dash).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        // Either the intent's type is an image type or, failing that, every entry in
        // EXTRA_MIME_TYPES is one; the !! throws when the extra is absent.
        assertTrue(gallery.type!!.startsWith("image/") || gallery.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.all { it.startsWith("image/") })
    }

    @Test
    fun aViewerPageThatFailsFallsBackToTheDocumentOnceThenStopsWaiting() {
        val dash = siteList()
        val url = TestHost.server.url() + "uploads/satbara.pdf"
        val viewer = "https://drive.google.com/viewerng/viewer?embedded=true&url=$url"
        val web = openDocument(dash, url).web()
        // The dialog shown while the page loads is taken before any failure, so the test can see
        // when it goes away.
        val waiting = ShadowDialog.getLatestDialog()
        fun fail(address: String, page: Boolean) {
            // Calls the client that the fragment set on the WebView directly, with a request whose
            // isForMainFrame is page; no network is involved.
            shadowOf(web).webViewClient.onReceivedError(web, object : WebResourceRequest {
                override fun getUrl() = Uri.parse(address)
                override fun isForMainFrame() = page
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }, object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
                override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
            })
            idle()
        }
        // A failed sub-resource of the viewer page changes nothing, and the viewer URL stays
        // loaded.
        fail("https://drive.google.com/viewerng/img/logo.png", false)
        assertEquals(viewer, shadowOf(web).lastLoadedUrl)
        // A failed viewer page makes the fragment load the document address itself, while the wait
        // dialog stays up.
        fail(viewer, true)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(waiting.isShowing)
        // When that fallback page fails as well, the wait dialog is dismissed.
        fail(url, true)
        assertFalse(waiting.isShowing)
    }

    @Test
    @Config(shadows = [PrintManagerRecorder::class])
    fun printHandsTheDocumentToThePrintManager() {
        // jobs is shared across tests, so it is emptied before the print button is tapped.
        PrintManagerRecorder.jobs.clear()
        val dash = siteList()
        val url = TestHost.server.url() + "static/satbara.png"
        // Print closes the viewer and hands exactly one job to PrintManager.
        openDocument(dash, url).tap(R.id.fragment_view_pdf_txt_print)
        assertTrue(open(dash).isEmpty())
        val (name, adapter) = PrintManagerRecorder.jobs.single()
        assertEquals("Automobile Document", name)

        // what the print spooler does with the job: a first layout (no old attributes), then the pages into a file
        var info: PrintDocumentInfo? = null
        // The first layout passes null old attributes and an A4 page. info is set only in the
        // callback, so the !! below throws if onLayoutFinished was not called before onLayout
        // returned.
        adapter.onLayout(null, PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(), CancellationSignal(),
            object : PrintDocumentAdapter.LayoutResultCallback() {
                override fun onLayoutFinished(i: PrintDocumentInfo, changed: Boolean) { info = i }
            }, Bundle())
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, info!!.contentType)
        val out = File.createTempFile("print", ".pdf")
        // onWrite reports back on its own schedule, so the latch waits up to ten seconds for
        // onWriteFinished.
        val done = CountDownLatch(1)
        var pages: Array<PageRange>? = null
        // (the adapter closes what it writes to; closing the descriptor again fails on this JDK)
        val fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE)
        adapter.onWrite(arrayOf(PageRange.ALL_PAGES), fd, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
            override fun onWriteFinished(p: Array<PageRange>) { pages = p; done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertArrayEquals(arrayOf(PageRange.ALL_PAGES), pages)
        // The file must hold the served document byte for byte. The length check below keeps this
        // from passing on two empty bodies.
        assertArrayEquals(URL(url).readBytes(), out.readBytes())
        assertFalse(out.length() == 0L)

        // a document that can't be fetched fails the write, so the spooler does not wait for it
        PrintManagerRecorder.jobs.clear()
        // printPaperURL is called directly, without the viewer, with an address the server does
        // not serve; it still registers exactly one job.
        TableGenerator().printPaperURL(dash, TestHost.server.url() + "static/missing.pdf")
        val failed = CountDownLatch(1)
        PrintManagerRecorder.jobs.single().second.onWrite(arrayOf(PageRange.ALL_PAGES),
            ParcelFileDescriptor.open(File.createTempFile("print", ".pdf"), ParcelFileDescriptor.MODE_READ_WRITE), CancellationSignal(),
            object : PrintDocumentAdapter.WriteResultCallback() {
                // Only the failure callback is overridden; if onWriteFailed never comes, the latch
                // times out and the test fails.
                override fun onWriteFailed(error: CharSequence?) { failed.countDown() }
            })
        assertTrue(failed.await(10, TimeUnit.SECONDS))
    }
}
