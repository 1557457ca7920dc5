/*
 * Sends a remote document to the Android print service. printPaperURL builds a
 * PrintDocumentAdapter and passes it to PrintManager, and the framework then calls onLayout
 * followed by onWrite. onLayout reports a single document of unknown page count. onWrite starts a
 * thread that streams the bytes from the URL into the print file descriptor and reports success or
 * failure through the write callback. The two one-element stream arrays are shared between that
 * thread's copy step and its finally block, which closes them.
 */
package com.garlaren.elearning.utils.pdf_table

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import com.garlaren.acquisition.utils.LTU
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection

class TableGenerator() {

    private val PADDING_SIZE: Int = 2
    private val NEW_LINE: String = "\n"
    private val BLANK_SPACE: String = " "
    private val TABLE_JOINT_SYMBOL: String = "+"
    private val TABLE_V_SPLIT_SYMBOL: String = "|"
    private val TABLE_H_SPLIT_SYMBOL: String = "-"

    companion object

    /**
     * Downloads the document at the given URL and hands it to the system print service.
     */
    @SuppressLint("NewApi")
    fun printPaperURL(context: Context?, filename: String?) {
        try {
            LTU.LE("TAG","filename:"+filename)
            // One-element arrays let the Runnable inside the adapter assign the streams. The
            // finally block can then reach whichever streams were opened.
            val inStream = arrayOfNulls<InputStream>(1)
            val outStream = arrayOfNulls<OutputStream>(1)
            // A null context throws here, before any job exists, and the outer catch only logs it.
            val printManager =
                context!!.getSystemService(Context.PRINT_SERVICE) as PrintManager
            val printAdapter = @SuppressLint("NewApi")
            object : PrintDocumentAdapter() {
                @Override
                override fun onLayout(
                    oldAttributes: PrintAttributes?, // the old attributes: null at the first layout
                    newAttributes: PrintAttributes,
                    cancellationSignal: CancellationSignal,
                    layoutResultCallback: LayoutResultCallback,
                    bundle: Bundle
                ) {
                    // When the framework has already cancelled the job, layout reports
                    // onLayoutCancelled instead of document info.
                    if (cancellationSignal.isCanceled()) {
                        layoutResultCallback.onLayoutCancelled()
                        return
                    }

                    // No page count is set, so it stays unknown to the framework. The page count
                    // then comes only from the bytes written in onWrite.
                    @SuppressLint("MissingPermission") val pdi: PrintDocumentInfo =
                        PrintDocumentInfo.Builder("Name of file")
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .build()
                    // Passing true marks the layout as changed, so the framework requests content
                    // through onWrite.
                    layoutResultCallback.onLayoutFinished(pdi, true)
                }

                @Override
                override fun onWrite(
                    pageRanges: Array<PageRange>,
                    parcelFileDescriptor: ParcelFileDescriptor,
                    cancellationSignal: CancellationSignal,
                    writeResultCallback: WriteResultCallback
                ) {
                    // Copy the remote document into the print output on a background thread
                    val thread: Thread = Thread(object : Runnable {
                        @Override
                        override fun run() {
                            try {
                                try {
                                    var url: URL? = null
                                    try {
                                        // A null or malformed filename leaves url null; the
                                        // failure then surfaces at the !! below and fails the
                                        // write.
                                        url = URL(filename)
                                    } catch (e: MalformedURLException) {
                                        e.printStackTrace()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    var urlConn: URLConnection? = null
                                    try {
                                        // openConnection does not contact the server yet. The
                                        // connection is made when inputStream is read on the next
                                        // step.
                                        urlConn = url!!.openConnection()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                    try {
                                        inStream[0] = urlConn!!.inputStream
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                    // Everything written to this stream becomes the printed
                                    // document, because it wraps the descriptor supplied by the
                                    // framework.
                                    outStream[0] = FileOutputStream(parcelFileDescriptor.fileDescriptor)
                                    // The copy runs in 1024-byte chunks, and read returns -1 at
                                    // end of stream, which ends the loop. For example, a 2500-byte
                                    // body is written as 1024, 1024 and 452 bytes.
                                    val buffer = ByteArray(1024)
                                    var n = 0

                                    while ((inStream[0]!!.read(buffer).also({ n = it })) > 0) {
                                        outStream[0]?.write(buffer, 0, n)
                                    }
                                    // Every page is reported as written, whatever pageRanges asked
                                    // for.
                                    writeResultCallback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
                                } catch (e: FileNotFoundException) {
                                    e.printStackTrace()
                                    // The exception text becomes the failure message handed to the
                                    // print framework.
                                    writeResultCallback.onWriteFailed(e.toString())
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    writeResultCallback.onWriteFailed(e.toString())
                                }
                            } finally {
                                // Closing runs whether the copy succeeded or failed. Close errors
                                // are only logged, because the write result has already been
                                // reported by then.
                                try {
                                    inStream[0]!!.close()
                                    outStream[0]!!.close()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    // onWrite returns at once. The result reaches the framework later, when this
                    // thread calls writeResultCallback.
                    thread.start()
                }
            }
            // This starts the job, and the framework then drives onLayout and onWrite on the
            // adapter. The string is the job name, and null leaves the print attributes to the
            // defaults.
            printManager.print("Automobile Document", printAdapter, null)
        } catch (e: Exception) {
            // Setup failures are only logged, so the caller gets no indication that printing did
            // not start.
            e.printStackTrace()
        }
    }

}
