/*
 * Checks downLoadApk against a local HttpServer serving 50000 bytes of 7 at /teach.apk, with the
 * game marked loaded so progress lines reach it. A good download must end at progress 100, save
 * the bytes in the external files dir under a name built from the version, and start an install
 * view. A failed one must report -1 and start nothing.
 */
package com.elnora.teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import layaair.game.Market.GameEngine;

/** downLoadApk downloads the new APK, reports progress and starts its install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Every progress line starts with this; tests append the number and the closing }').
     */
    private static final String PROGRESS = "RunJS NativeModule.sendToJS('{\"command\":\"downLoadProgress\",\"data\":";
    private final byte[] apk = new byte[50000];
    private MainActivity main;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        main = TestApp.startMain().get();
        Arrays.fill(apk, (byte) 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/teach.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        TestApp.call("layaLoadFinished []"); // progress reaches the game only once it has loaded
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void downLoadApkReportsProgressAndStartsTheInstall() throws Exception {
        TestApp.call("downLoadApk [\"" + base + "/teach.apk\", \"2.0.0\"]");
        TestApp.waitFor(PROGRESS + "100}')");
        Intent install = null;
        // The install may start after progress 100 is heard, so this idles and polls up to 500
        // times, 10 ms apart.
        for (int i = 0; i < 500 && install == null; i++) {
            TestApp.idle();
            install = shadowOf(main).getNextStartedActivity();
            if (install == null) Thread.sleep(10);
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.elnora.teach.provider", install.getData().getAuthority());
        // Version 2.0.0 gives teach_2.0.0.apk, shared as a content Uri under the provider's
        // external_files path.
        assertEquals("/external_files/teach_2.0.0.apk", install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(new File(main.getExternalFilesDir(null), "teach_2.0.0.apk").toPath()));
    }

    @Test
    public void failedDownloadReportsMinusOne() throws Exception {
        // An unserved path: the server answers 404.
        TestApp.call("downLoadApk [\"" + base + "/missing.apk\", \"2.0.0\"]");
        TestApp.waitFor(PROGRESS + "-1}')");
        GameEngine.heard.clear();
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port nobody listens on, so the
        // connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TestApp.call("downLoadApk [\"http://127.0.0.1:" + closedPort + "/teach.apk\", \"2.0.0\"]");
        TestApp.waitFor(PROGRESS + "-1}')");
        // Neither failure started an install.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
