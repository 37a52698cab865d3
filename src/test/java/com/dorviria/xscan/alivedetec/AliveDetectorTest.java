/*
 * Drives AliveDetector with synthetic NV21 frames from the Faces helper and checks its callbacks
 * and their order. Each test builds a detector through start, which registers the recording
 * callback and calls startDetect. Frames are then fed through show or showUntil, which wait for a
 * new callback before sending the next frame. The callback appends every event to events as a
 * "name:argument" string, keeps the running step in step, and stores the image lists in captured
 * and succeeded; the test thread polls these, so they are volatile or a copy-on-write list. Normal
 * mode tests capture of the main face, coordinate mode tests the asked actions, and tearDown
 * releases whichever detector is left.
 */
package com.dorviria.xscan.alivedetec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Base64;

import com.dorviria.xscan.Faces;
import com.dorviria.xscan.MNScanner;
import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.config.DetectConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import elrefen.MNImagesMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AliveDetectorTest {

    /**
     * Frames are square at this size unless a test overrides the config. FRONT is a centred face
     * 120 pixels wide within the 320-pixel frame.
     */
    private static final int SIZE = 320;
    private static final Faces.Face FRONT = new Faces.Face(100, 100, 220, 220);

    /** Every callback as "name:argument", in order. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Both stay null until the onMainFaceCaptured or onSuccess callback fires. They are written
     * from the callbacks and polled by the test loops.
     */
    private volatile List<MNImage> captured, succeeded;
    /**
     * Holds the number of the running action: onStepStart sets it and onStepResult clears it to 0.
     * A value of 0 means no action is being asked, and followSteps uses it to choose which frame
     * to show.
     */
    private volatile int step;
    private AliveDetector detector;
    private DetectConfig config;

    private final IAliveDetector.AliveDetectCallback callback = new IAliveDetector.AliveDetectCallback() {
        public void onDetectStart() {
            events.add("start");
        }

        public void onPreStartDetecting(int healthCode) {
            events.add("pre:" + healthCode);
        }

        public void onFaceDetecting(int healthCode, RectF rect, boolean detectedMultiFaces, String greeting) {
            events.add("detecting:" + healthCode);
        }

        public void onStepStart(int s, String name) {
            events.add("step:" + s + ":" + name);
            step = s;
        }

        public void onStepResult(int s, boolean success, String greeting) {
            events.add("result:" + s + ":" + success);
            step = 0;
        }

        public void onMainFaceDetected() {
            events.add("main");
        }

        public void onMainFaceCapturing(List<MNImage> segWarps) {
            events.add("capturing:" + segWarps.size());
        }

        public void onMainFaceCaptured(List<MNImage> segWarps) {
            events.add("captured:" + segWarps.size());
            captured = segWarps;
        }

        public void onSuccess(List<MNImage> segWarps) {
            events.add("success:" + segWarps.size());
            succeeded = segWarps;
        }

        public void onFailure(int code, String message) {
            events.add("failure:" + code);
        }
    };

    @Before
    public void setUp() {
        // init runs before any config or detector is used. The config turns live detection on and
        // lets the whole frame serve as the limit rectangle.
        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), "test-app");
        config = DetectConfig.obtain();
        config.width = SIZE;
        config.height = SIZE;
        config.liveDetect = true;
        config.limitRect = new RectF(0, 0, SIZE, SIZE);
    }

    @After
    public void tearDown() {
        // A test may leave its detector running, so it is released here before the next test
        // builds its own.
        if (detector != null) detector.release();
    }

    /**
     * type selects normal or coordinate mode, and actions is the number of actions asked, 4 or 6
     * in these tests.
     */
    private AliveDetector start(int type, int actions) {
        detector = new AliveDetector(RuntimeEnvironment.getApplication(), type, actions);
        detector.registerListener(callback);
        detector.startDetect();
        return detector;
    }

    /** Shows the frame and runs the main looper until a callback arrives or a second passes. */
    private void show(byte[] frame) throws Exception {
        // Counting events before the frame lets the wait end as soon as any callback follows it.
        // The short sleep after that spaces the frames out.
        int before = events.size();
        detector.processFrame(frame, config);
        Faces.await(1000, () -> events.size() > before);
        Thread.sleep(30);
    }

    /** Shows frames of these faces until the condition holds or the time is up. */
    private boolean showUntil(long millis, Callable<Boolean> done, Faces.Face... faces) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            show(Faces.nv21(SIZE, SIZE, faces));
        }
        // The condition is checked once more after the deadline, so a final frame that met it
        // still counts.
        return done.call();
    }

    private boolean has(String event) {
        return events.contains(event);
    }

    /**
     * Each of the five pictures must be a face crop. For a 100x100 picture, the middle 50x50
     * square needs more than 2125 pixels with red above 140, and the corner pixel must stay dark
     * background with red below 80.
     */
    private static void assertPictures(List<MNImage> images) {
        assertEquals(5, images.size());
        for (MNImage image : images) {
            assertTrue(image.bitmapInfo.mFile.exists());
            // the face, cut out with a margin of background around it: its middle half is face
            Bitmap picture = BitmapFactory.decodeFile(image.bitmapInfo.mFile.getPath());
            int w = picture.getWidth(), h = picture.getHeight(), bright = 0;
            for (int y = h / 4; y < h * 3 / 4; y++) {
                for (int x = w / 4; x < w * 3 / 4; x++) bright += Color.red(picture.getPixel(x, y)) > 140 ? 1 : 0;
            }
            assertTrue(bright > w * h / 4 * 0.85);
            assertTrue(Color.red(picture.getPixel(2, 2)) < 80);
            assertEquals(1, image.faces.size());
        }
    }

    @Test
    public void normalModeCapturesFiveImagesOfTheMainFaceOfAFrontCamera() throws Exception {
        // a phone's front camera: 640x480 frames turned by 270 degrees, shown mirrored at 480x640,
        // with the face left of the middle so that a wrong mirror shows
        config.width = 640;
        config.height = 480;
        config.rotateDegree = 270;
        config.flipedShow = true;
        config.limitRect = new RectF(0, 0, 480, 640);
        start(AliveDetector.DETECT_TYPE_NORMAL, 4);
        // Frames of a face 200 wide by 260 tall are shown until captured is delivered or 15
        // seconds pass.
        long end = System.currentTimeMillis() + 15000;
        while (captured == null && System.currentTimeMillis() < end) {
            show(Faces.frontCamera(480, 640, new Faces.Face(80, 190, 280, 450)));
        }
        assertNotNull(events.toString(), captured);
        assertEquals("start", events.get(0));
        // pre:-1 must occur, and main must come before the first capturing event.
        assertTrue(events.contains("pre:-1"));
        assertTrue(events.indexOf("main") < events.indexOf("capturing:1"));
        assertPictures(captured);
        // upright, as the face is taller than wide
        assertTrue(captured.get(0).bitmapInfo.mHeight > captured.get(0).bitmapInfo.mWidth);
    }

    @Test
    public void capturedFacesAreRegisteredThroughTheAppsOwnService() throws Exception {
        // A normal session runs until five images of the front face are captured. Registration
        // then goes through stub upload and register proxies instead of the network.
        start(AliveDetector.DETECT_TYPE_NORMAL, 4);
        assertTrue(showUntil(15000, () -> captured != null, FRONT));
        List<MNImage> images = new ArrayList<>(captured);
        List<File> uploaded = new ArrayList<>();
        String[] registered = new String[2];
        // The upload stub records the files and answers one guid per file, in file order. For
        // three files the reply is {"data":[{"guid":"g0"},{"guid":"g1"},{"guid":"g2"}]}.
        detector.setProxyUploadImage((files, result) -> {
            uploaded.addAll(files);
            StringBuilder json = new StringBuilder("{\"data\":[");
            for (int i = 0; i < files.size(); i++) json.append(i == 0 ? "" : ",").append("{\"guid\":\"g").append(i).append("\"}");
            result.proxyUploadImageResult(json + "]}");
        });
        // The register stub keeps the Base64 message that carries the faces and answers with a
        // nested data object. The person id from that object is what setRegisterResult then
        // receives.
        detector.setProxyRegisterNetRequest((face, result) -> {
            registered[0] = face;
            result.proxyRequestResult("{\"data\":{\"data\":\"person-7\"}}");
        });
        detector.setRegisterResult(guid -> registered[1] = guid);
        // The two proxies and the result listener are all set before dealRegisterFinished runs on
        // a copy of the captured list.
        detector.dealRegisterFinished(images);

        assertEquals(5, uploaded.size());
        assertEquals(images.get(0).bitmapInfo.mFile, uploaded.get(0));
        // The message decodes back to the guids in upload order, and each face carries a 256-byte
        // feature.
        MNImagesMsg msg = MNImagesMsg.ADAPTER.decode(Base64.decode(registered[0], Base64.DEFAULT));
        for (int i = 0; i < 5; i++) {
            assertEquals("g" + i, msg.imgs.get(i).imgId);
            assertEquals(256, msg.imgs.get(i).faces.get(0).feature.size());
        }
        assertEquals("person-7", registered[1]);
        // the local images are gone once uploaded
        assertFalse(uploaded.get(0).exists());
    }

    @Test
    public void normalModeFailsWhenTheFaceIsLostOrChanges() throws Exception {
        start(AliveDetector.DETECT_TYPE_NORMAL, 4);
        // Once the main face is found, frames with no face must end in failure -1. After reset and
        // startDetect begin a new session, a smaller face in the corner must end in failure -2.
        assertTrue(showUntil(5000, () -> has("main"), FRONT));
        assertTrue(showUntil(3000, () -> has("failure:-1")));

        detector.reset();
        detector.startDetect();
        events.clear();
        assertTrue(showUntil(5000, () -> has("main"), FRONT));
        assertTrue(showUntil(3000, () -> has("failure:-2"), new Faces.Face(230, 230, 310, 310)));
    }

    @Test
    public void preStartReportsWhyTheFaceIsNotTakenYet() throws Exception {
        start(AliveDetector.DETECT_TYPE_NORMAL, 4);
        // Traced frame by frame: an empty frame must give pre:44, a face near the left edge
        // pre:42, a face with other skin and an open mouth pre:38, and a shifted face with closed
        // eyes pre:36. None of these frames may lead to main.
        assertTrue(showUntil(3000, () -> has("pre:44")));
        assertTrue(showUntil(3000, () -> has("pre:42"), new Faces.Face(20, 100, 140, 220)));
        assertTrue(showUntil(3000, () -> has("pre:38"), new Faces.Face(100, 100, 220, 220).skin(90, 10).mouthOpen()));
        assertTrue(showUntil(3000, () -> has("pre:36"), new Faces.Face(100, 100, 220, 220).eyesClosed().shift(0.34f, 0)));
        assertTrue(!has("main"));
    }

    @Test
    public void timesOutWhenNoImagesAreCollectedAfterTheMainFace() throws Exception {
        start(AliveDetector.DETECT_TYPE_NORMAL, 4);
        assertTrue(showUntil(5000, () -> has("main"), FRONT));
        // After main, a face moved to the left is shown for up to 13 seconds and must end in
        // failure -3.
        assertTrue(showUntil(13000, () -> has("failure:-3"), new Faces.Face(40, 100, 160, 220)));
    }

    /**
     * Maps a step to a frame performing that action. The front face is shifted sideways for left
     * and right and vertically for up and down; otherwise it has closed eyes, or by default an
     * open mouth.
     */
    private Faces.Face action(int s) {
        Faces.Face face = new Faces.Face(100, 100, 220, 220);
        switch (s) {
            case AliveDetector.STEP_LEFT_FACE:
                return face.shift(-0.25f, 0);
            case AliveDetector.STEP_RIGHT_FACE:
                return face.shift(0.25f, 0);
            case AliveDetector.STEP_UP_FACE:
                return face.shift(0, -0.2f);
            case AliveDetector.STEP_DOWN_FACE:
                return face.shift(0, 0.2f);
            case AliveDetector.STEP_CLOSE_EYES:
                return face.eyesClosed();
            default:
                return face.mouthOpen();
        }
    }

    /** Shows each asked action once its step starts, otherwise the front face, as a slow camera. */
    private void followSteps(long millis, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            // The front face is shown while no step runs, and the 200 ms pause after each frame
            // imitates a slow camera.
            show(Faces.nv21(SIZE, SIZE, step == 0 ? FRONT : action(step)));
            Thread.sleep(200);
        }
    }

    @Test
    public void coordinateModeRunsTheAskedActionsToSuccess() throws Exception {
        start(AliveDetector.DETECT_TYPE_COORDINATE, 4);
        // paused when the first step is asked, the asked action gives no result and no image
        assertTrue(showUntil(8000, () -> step != 0, FRONT));
        // While paused, four action frames must produce no event at all. An await on a condition
        // that is always false simply runs the looper for 200 ms.
        detector.pause();
        int before = events.size();
        for (int i = 0; i < 4; i++) {
            detector.processFrame(Faces.nv21(SIZE, SIZE, action(step)), config);
            Faces.await(200, () -> false);
        }
        // If any events did arrive, the assertion message lists them.
        assertEquals(events.subList(before, events.size()).toString(), before, events.size());
        detector.resume();
        // a step takes one more image of the main face, however long it lasts
        for (int i = 0; i < 4; i++) {
            show(Faces.nv21(SIZE, SIZE, FRONT));
            Thread.sleep(250);
        }
        // Four front frames after resume must add exactly one image, reaching capturing:4 but not
        // capturing:5.
        assertTrue(events.toString(), has("capturing:4") && !has("capturing:5"));
        // The loop stops on success or on any failure event, so a failure appears in the assertion
        // message rather than as a timeout.
        followSteps(20000, () -> succeeded != null || events.toString().contains("failure"));

        assertNotNull(events.toString(), succeeded);
        assertPictures(succeeded);
        // captured:3 shows that three images were taken before the actions began. Each step event
        // must carry its tip text, and every step must later report success.
        assertTrue(events.contains("captured:3"));
        int steps = 0;
        for (String event : events) {
            if (event.startsWith("step:")) {
                steps++;
                String[] parts = event.split(":");
                int s = Integer.parseInt(parts[1]);
                assertEquals(RuntimeEnvironment.getApplication().getString(tip(s)), parts[2]);
                assertTrue(events.contains("result:" + s + ":true"));
            }
        }
        // With four actions asked, there must be exactly four step events.
        assertEquals(4, steps);

        // after a reset a new session starts
        detector.stopDetect();
        events.clear();
        detector.reset();
        detector.startDetect();
        assertTrue(showUntil(5000, () -> has("main"), FRONT));
    }

    /**
     * Gives the expected tip string resource for each step, matching the frame that action picks.
     */
    private static int tip(int s) {
        switch (s) {
            case AliveDetector.STEP_LEFT_FACE:
                return point.demo.com.scan.R.string.tip_detect_yaw_left;
            case AliveDetector.STEP_RIGHT_FACE:
                return point.demo.com.scan.R.string.tip_detect_yaw_right;
            case AliveDetector.STEP_UP_FACE:
                return point.demo.com.scan.R.string.tip_detect_pitch_up;
            case AliveDetector.STEP_DOWN_FACE:
                return point.demo.com.scan.R.string.tip_detect_pitch_down;
            case AliveDetector.STEP_CLOSE_EYES:
                return point.demo.com.scan.R.string.tip_detect_blink;
            default:
                return point.demo.com.scan.R.string.tip_detect_open_mouth;
        }
    }

    @Test
    public void aStepNotShownInTimeIsFailedAndFailsTheSessionWhenTooFewRemain() throws Exception {
        start(AliveDetector.DETECT_TYPE_COORDINATE, 4);
        // The first asked step is answered only with the front face, so it must fail within seven
        // seconds, while the four-action session carries on without a failure.
        assertTrue(showUntil(8000, () -> step != 0, FRONT));
        int first = step;
        assertTrue(showUntil(7000, () -> has("result:" + first + ":false"), FRONT));
        assertTrue(!events.toString().contains("failure"));

        // with six actions asked, one failed step leaves too few
        detector.release();
        events.clear();
        step = 0;
        // step is cleared so that the wait below sees the new session's first step rather than the
        // old one.
        start(AliveDetector.DETECT_TYPE_COORDINATE, 6);
        assertTrue(showUntil(8000, () -> step != 0, FRONT));
        assertTrue(showUntil(7000, () -> has("failure:-5"), FRONT));
    }

    @Test
    public void repeatedStillFramesInEveryStepFailTheSessionAsNotAlive() throws Exception {
        start(AliveDetector.DETECT_TYPE_COORDINATE, 4);
        // Waits until three images are captured. Each step is then answered with one unchanged
        // frame until three detecting:43 events arrive, and only after that with the action.
        assertTrue(showUntil(8000, () -> has("captured:3"), FRONT));
        long end = System.currentTimeMillis() + 20000;
        while (!events.toString().contains("failure") && succeeded == null && System.currentTimeMillis() < end) {
            if (step == 0) {
                show(Faces.nv21(SIZE, SIZE, FRONT));
                continue;
            }
            // fakes marks where this step's events begin, so only its own detecting:43 events are
            // counted.
            int s = step, fakes = events.size();
            byte[] still = Faces.nv21(SIZE, SIZE, FRONT);
            // the same picture again and again until three frames of this step were found still
            while (events.subList(fakes, events.size()).stream().filter("detecting:43"::equals).count() < 3
                    && System.currentTimeMillis() < end) {
                show(still);
                Thread.sleep(200);
            }
            // one action frame at a time, each checked before the next: a head-down frame still in
            // flight when the step ends would be checked against the next step and may pass it
            while (step == s && System.currentTimeMillis() < end) {
                show(Faces.nv21(SIZE, SIZE, action(s)));
                Faces.await(300, () -> false);
            }
        }
        assertTrue(events.toString(), has("failure:-4"));
    }
}
