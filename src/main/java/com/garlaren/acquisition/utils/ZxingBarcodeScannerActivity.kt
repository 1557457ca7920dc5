/*
 * Shows a full-screen ZXing camera scanner and hands the first decoded barcode back to the calling
 * activity. The camera runs only between onResume and onPause. The result goes back as a "status"
 * string extra with RESULT_OK, after which the activity closes itself.
 */
package com.garlaren.acquisition.utils

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ZxingBarcodeScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    private var mScannerView: ZXingScannerView? = null



    public override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        mScannerView = ZXingScannerView(this)
        setContentView(mScannerView)
    }

    public override fun onResume() {
        super.onResume()
        // The handler is registered again on each resume, before the camera starts, so frames
        // decoded after resuming reach handleResult.
        mScannerView!!.setResultHandler(this)
        mScannerView!!.startCamera()
    }

    public override fun onPause() {
        super.onPause()
        mScannerView!!.stopCamera()
    }
    override fun handleResult(rawResult: Result) {
        // Return the scanned result to the caller
        var scanResult: Bundle = Bundle()
        // Callers must read the scanned text under the "status" key.
        scanResult.putString("status", rawResult.toString())

        System.out.println("scanResult" + rawResult.toString())

        var intent: Intent = Intent()

        intent.putExtras(scanResult)


        // The result has to be set before finish() so the caller receives it.
        setResult(RESULT_OK, intent);

        finish()

    }


}
