/*
 * Starts the main activity and sends it the game's device queries as TestApp command strings, a
 * name followed by a JSON argument array. Some queries return their answer from call itself;
 * others answer later as a CallBackToJS line, which waitFor finds by prefix and heard lists in
 * order.
 */
package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Device facts the game asks for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    @Before
    public void start() {
        TestApp.startMain();
    }

    @Test
    public void answersTheGamesQuestionsAboutTheDevice() throws Exception {
        // The values come from the test runtime: the JVM's specification version and the locale
        // and build model Robolectric reports.
        assertEquals("17", TestApp.call("getNativeSystemProperty [\"java.specification.version\"]"));
        assertEquals("{\"language\":\"en\",\"country\":\"US\"}", TestApp.call("getNativeLocale []"));
        assertTrue(((String) TestApp.call("getNativeBuild []")).contains("\"MODEL\":\"robolectric\""));
        TestApp.call("getAppVersion []");
        TestApp.call("isEMUI []");
        TestApp.call("getScreenHeight []");
        assertEquals("CallBackToJS getAppVersion 1.0.6", TestApp.waitFor("CallBackToJS getAppVersion"));
        assertEquals("CallBackToJS isEMUI no", TestApp.waitFor("CallBackToJS isEMUI"));
        assertTrue(TestApp.waitFor("CallBackToJS getScreenHeight").matches("CallBackToJS getScreenHeight \\d+"));
    }

    /**
     * The first query runs with no UMENG_CHANNEL metadata and gets "teach"; after the metadata is
     * set, the second gets "huawei", so the value is read again on each call.
     */
    @Test
    public void channelIsTheManifestsOrTeachWhenThereIsNone() {
        TestApp.call("getUmChannel []");
        Bundle meta = new Bundle();
        meta.putString("UMENG_CHANNEL", "huawei");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.elnora.teach").applicationInfo.metaData = meta;
        TestApp.call("getUmChannel []");
        assertEquals(Arrays.asList("CallBackToJS getUmChannel teach", "CallBackToJS getUmChannel huawei"), TestApp.heard());
    }
}
