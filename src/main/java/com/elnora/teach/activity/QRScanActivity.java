package com.elnora.teach.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import common.NativeModule;
import layaair.game.browser.ExportJavaFunction;

/**
 * Opens zxing's scanner and tells the game what was scanned (scanQRcode with the text), or
 * "cancel" when the scan was left without a code; then closes.
 */
public class QRScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated the scanner is already open and its result comes to onActivityResult.
        if (savedInstanceState == null) {
            new IntentIntegrator(this).initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null for results that are not the scanner's. Those go to super, and this activity stays
        // open.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (result.getContents() != null) {
            ExportJavaFunction.CallBackToJS(NativeModule.class, "scanQRcode", result.getContents());
        } else {
            ExportJavaFunction.CallBackToJS(NativeModule.class, "scanQRcode", "cancel");
        }
        // Closes after either answer, so each scan sends the game exactly one scanQRcode.
        finish();
    }
}
