/*
 * Drives the photo bridge calls under Robolectric: each test sends a call line through
 * TestApp.call and reads what the game heard. start() writes a 3x2 PNG into the files dir and
 * keeps its exact bytes, which the tests compare with what the bridge returned or saved. pick()
 * answers the picker with that file, savedInCamera() finds the one file saved to the camera
 * folder, and the gallery test serves the PNG from a local HttpServer that stop() shuts down.
 */
package com.elnora.teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import layaair.game.Market.GameEngine;

/** Photos — picker, picker to cache, image to base64, saving base64 and a url to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private File picture;
    private byte[] pictureBytes;
    private File camera;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        main = TestApp.startMain().get();
        // Granted up front so saves go through; the permission test denies it again before its
        // first call.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        picture = new File(app.getFilesDir(), "stone.png");
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
        pictureBytes = Files.readAllBytes(picture.toPath());
        // the phone's camera folder, not there yet: saving makes it
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Drops lines heard during launch, so heard() indexes count from each test's first call.
        GameEngine.heard.clear();
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /**
     * Checks that the activity started for a result is a GET_CONTENT picker with request code
     * 10006, then replies RESULT_OK with the test file's Uri, as a picker would.
     */
    private void pick() {
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10006, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * The MIME decoder also skips line breaks that wrapped base64 may hold, and trim drops
     * trailing whitespace.
     */
    private byte[] dataUrlBytes(String line, String prefix) {
        assertTrue(line, line.startsWith(prefix));
        return Base64.getMimeDecoder().decode(line.substring(prefix.length()).trim());
    }

    private File savedInCamera(String ext) {
        // Exactly one match is required, so a second saved file with that extension fails the
        // test.
        File[] files = camera.listFiles((dir, name) -> name.endsWith(ext));
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void showPhotoPickerSendsThePickedImageAsBase64() throws Exception {
        TestApp.call("showPhotoPicker []");
        pick();
        String line = TestApp.waitFor("CallBackToJS showPhotoPicker ");
        assertArrayEquals(pictureBytes, dataUrlBytes(line, "CallBackToJS showPhotoPicker data:image/png;base64,"));
    }

    @Test
    public void showPhotoPickerAndMoveToCacheCopiesThePick() throws Exception {
        TestApp.call("showPhotoPickerAndMoveToCache []");
        pick();
        // sourceUrl is the picked file's full path and cacheUrl only its name, which is found
        // under LayaCache/appCache in the cache dir.
        assertEquals("CallBackToJS showPhotoPickerAndMoveToCache {\"sourceUrl\":\"" + picture.getPath() + "\",\"cacheUrl\":\"stone.png\"}",
                TestApp.waitFor("CallBackToJS showPhotoPickerAndMoveToCache"));
        assertArrayEquals(pictureBytes, Files.readAllBytes(new File(app.getCacheDir(), "LayaCache/appCache/stone.png").toPath()));
    }

    @Test
    public void savePhotoBase64AsksPermissionThenSavesTheImage() throws Exception {
        // While the permission is denied, saving only requests it with code 10004 and answers
        // nothing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestApp.call("savePhotoBase64 [\"data:image/png;base64,AAAA\"]");
        assertEquals(10004, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(TestApp.heard().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These four calls fill heard() indexes 0 to 3: the empty string answers Empty, the bare
        // string answers Error, index 2 is the image's data URL, and saving that back answers OK.
        TestApp.call("savePhotoBase64 [\"\"]");
        TestApp.call("savePhotoBase64 [\"AAAA\"]");
        TestApp.call("imgTransBase64 " + new JSONArray().put(picture.getPath()));
        String dataUrl = TestApp.heard().get(2).substring("CallBackToJS imgTransBase64 ".length());
        assertArrayEquals(pictureBytes, dataUrlBytes(dataUrl, "data:image/png;base64,"));
        TestApp.call("savePhotoBase64 " + new JSONArray().put(dataUrl));
        assertEquals("CallBackToJS savePhotoBase64 Empty", TestApp.heard().get(0));
        assertEquals("CallBackToJS savePhotoBase64 Error", TestApp.heard().get(1));
        assertEquals("CallBackToJS savePhotoBase64 OK", TestApp.heard().get(3));
        assertArrayEquals(pictureBytes, Files.readAllBytes(savedInCamera(".png").toPath()));
    }

    @Test
    public void savePhotoToGalleryDownloadsTheImage() throws Exception {
        // Port 0 takes a free port, read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stone.png", exchange -> {
            exchange.sendResponseHeaders(200, pictureBytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pictureBytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // heard is cleared after each reply so the next waitFor cannot match an earlier one.
        TestApp.call("savePhotoToGallery [\"\"]");
        assertEquals("CallBackToJS savePhotoToGallery Empty", TestApp.heard().get(0));
        GameEngine.heard.clear();
        TestApp.call("savePhotoToGallery [\"" + base + "/stone.png\"]");
        assertEquals("CallBackToJS savePhotoToGallery OK", TestApp.waitFor("CallBackToJS savePhotoToGallery"));
        // The file gets a .jpg name yet holds the PNG bytes unchanged.
        assertArrayEquals(pictureBytes, Files.readAllBytes(savedInCamera(".jpg").toPath()));
        GameEngine.heard.clear();
        // No context serves this path, so the server answers 404 and the save reports Error.
        TestApp.call("savePhotoToGallery [\"" + base + "/missing.png\"]");
        assertEquals("CallBackToJS savePhotoToGallery Error", TestApp.waitFor("CallBackToJS savePhotoToGallery"));
    }
}
