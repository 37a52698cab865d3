/*
 * Checks, under Robolectric, that MNScanner readies its two models only after init with a
 * non-empty app id, and that the SDK's log lines reach a proxy registered with LogProxy. Each test
 * calls init before prepareResource through the prepare helper, because the readiness the listener
 * reports depends on the app id given to init.
 */
package com.dorviria.xscan;

import com.dorviria.xscan.bean.CodeMNImage;
import com.dorviria.xscan.fun.FaceDetector;
import com.dorviria.xscan.utils.LogProxy;
import com.dorviria.xscan.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MNScannerTest {

    /**
     * Initialises the singleton with the app id and collects the listener's map of model key to
     * readiness. The map is read right after prepareResource returns, so it holds only what the
     * listener delivered before that return.
     */
    private Map<Integer, Boolean> prepare(String appId) {
        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), appId);
        Map<Integer, Boolean> result = new HashMap<>();
        MNScanner.getInstance().prepareResource(result::putAll);
        return result;
    }

    @Test
    public void prepareResourceReadiesBothModelsWithAnAppId() {
        Map<Integer, Boolean> expected = new HashMap<>();
        expected.put(1, true);
        expected.put(11, true);
        assertEquals(expected, prepare("test-app"));
        // a null listener is replaced, not called
        MNScanner.getInstance().prepareResource(null);
    }

    @Test
    public void prepareResourceFailsWithoutAnAppId() {
        Map<Integer, Boolean> expected = new HashMap<>();
        expected.put(1, false);
        expected.put(11, false);
        assertEquals(expected, prepare(""));
    }

    @Test
    public void theSdksLogLinesReachTheRegisteredProxy() throws Exception {
        List<String> lines = new ArrayList<>();
        // The proxy receives a tag and a message, which are joined with a colon so that each line
        // can be matched as one string.
        LogProxy.register((tag, msg) -> lines.add(tag + ":" + msg));
        prepare("test-app");
        // debug lines only while DEBUG is on
        MNScanner.getInstance().prepareResource(null);
        assertTrue(lines.isEmpty());
        // Logger.DEBUG is a static flag shared by every test, so it is switched off again right
        // after the one call that needs it.
        Logger.DEBUG = true;
        MNScanner.getInstance().prepareResource(null);
        Logger.DEBUG = false;
        assertTrue(lines.toString(), lines.contains("MOMOPreview_scanner:prepare result::: 11 true "));

        // error lines always: a blank photo has no face
        lines.clear();
        // A blank photo makes processBitmap log an error line, which must reach the proxy whatever
        // DEBUG is set to; the listener's own callbacks are not checked here.
        new FaceDetector().processBitmap(Faces.photo("blank.png", 320, 320).getPath(), new FaceDetector.OnBitmapDetectFinishListener() {
            public void onFinish(CodeMNImage image) {
            }

            public void onError(String msg) {
            }
        });
        assertTrue(lines.toString(), lines.contains("MOMOPreview_scanner:lclclc_com.dorviria.xscan.fun.FaceDetector video info == null "));
        // Unregistering stops the list from collecting lines during later tests.
        LogProxy.register(null);
    }
}
