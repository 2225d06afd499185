package com.elnora.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: device facts the game asks for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    @Before
    public void start() {
        TestApp.startMain();
    }

    @Test
    public void answersTheGamesQuestionsAboutTheDevice() throws Exception {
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
}
