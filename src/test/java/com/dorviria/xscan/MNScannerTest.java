package com.dorviria.xscan;

import com.dorviria.xscan.utils.LogProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MNScannerTest {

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
    public void logLinesReachTheRegisteredProxy() {
        List<String> lines = new ArrayList<>();
        LogProxy.register((tag, msg) -> lines.add(tag + ":" + msg));
        LogProxy.log("scan", "hello");
        LogProxy.register(null);
        LogProxy.log("scan", "dropped");
        assertEquals(1, lines.size());
        assertEquals("scan:hello", lines.get(0));
    }
}
