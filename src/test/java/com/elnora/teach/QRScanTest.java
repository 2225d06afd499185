/*
 * Checks that scanQRcode opens QRScanActivity and that the page forwards zxing's result to the
 * game as a CallBackToJS scanQRcode line. scan() builds the page, answers the scanner it launched
 * with IntentIntegrator's request code, and checks that the page then finishes.
 */
package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnora.teach.activity.QRScanActivity;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The game's QR scan, through QRScanActivity and zxing's scanner. */
@RunWith(RobolectricTestRunner.class)
public class QRScanTest {
    private MainActivity main;

    @Before
    public void start() {
        main = TestApp.startMain().get();
    }

    @Test
    public void scanQRcodeOpensTheScanPage() {
        TestApp.call("scanQRcode []");
        assertEquals(QRScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedTextOrCancelReachesTheGame() throws Exception {
        // Scanned text reaches the game as is; a canceled scan with no result intent answers
        // cancel.
        scan(Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "https://elnora.example/class?id=7"));
        assertEquals("CallBackToJS scanQRcode https://elnora.example/class?id=7", TestApp.waitFor("CallBackToJS scanQRcode"));
        // Cleared so the second waitFor cannot match the first reply.
        layaair.game.Market.GameEngine.heard.clear();
        scan(Activity.RESULT_CANCELED, null);
        assertEquals("CallBackToJS scanQRcode cancel", TestApp.waitFor("CallBackToJS scanQRcode"));
    }

    private void scan(int resultCode, Intent result) {
        // The scanner is launched during setup(), so it is already queued when it is read below.
        QRScanActivity page = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        ShadowActivity.IntentForResult scanner = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        shadowOf(page).receiveResult(scanner.intent, resultCode, result);
        assertTrue(page.isFinishing());
    }
}
