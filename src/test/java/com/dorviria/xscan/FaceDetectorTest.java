/*
 * Tests the root FaceDetector's processBitmap on PNGs drawn by Faces, with the error code set for
 * no face, two faces, a small face and too dark or too bright skin. It also checks the failures
 * for a non-image file and for an SDK re-inited with an empty app id, processFrame on a
 * front-camera NV21 frame, and how Util.getErrorCode ranks quality bits. check reads the shared
 * result field right after processBitmap returns.
 */
package com.dorviria.xscan;

import com.dorviria.xscan.bean.CodeMNImage;
import com.dorviria.xscan.bean.MNFace;
import com.dorviria.xscan.config.DetectConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The registration photo check of the root FaceDetector.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {

    /**
     * Holds the CodeMNImage or the error String from the last check; it is not cleared between
     * calls.
     */
    private Object result;

    @Before
    public void setUp() {
        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), "test-app");
        // Prepares resources with no callback.
        MNScanner.getInstance().prepareResource(null);
    }

    private CodeMNImage check(File photo) {
        new FaceDetector().processBitmap(photo.getPath(), new FaceDetector.OnBitmapDetectFinishListener() {
            @Override
            public void onFinish(CodeMNImage image) {
                result = image;
            }

            @Override
            public void onError(String msg) {
                result = msg;
            }
        });
        // Returns null for an error message, or if no callback ran yet; the String itself stays in
        // result.
        return result instanceof CodeMNImage ? (CodeMNImage) result : null;
    }

    @Test
    public void aGoodPhotoPassesWithItsFaceAndFeatures() throws Exception {
        // A 300x400 face in a 480x640 picture passes.
        File photo = Faces.photo("good.png", 480, 640, new Faces.Face(90, 120, 390, 520));
        CodeMNImage image = check(photo);
        assertEquals(0, image.errorCode);
        assertEquals(1, image.faces.size());
        assertEquals(256, image.faces.get(0).features.length);
        assertEquals(photo, image.bitmapInfo.mFile);
        assertEquals("000", image.imgId);
    }

    @Test
    public void photosWithoutOneLargeGoodFaceAreRejected() throws Exception {
        // No face gives 50 and two faces side by side give 51.
        assertEquals(50, check(Faces.photo("none.png", 480, 640)).errorCode);
        assertEquals(51, check(Faces.photo("two.png", 640, 480,
                new Faces.Face(20, 40, 300, 440), new Faces.Face(340, 40, 620, 440))).errorCode);
        // A 200x200 face gives 52 and comes back with null faces.
        CodeMNImage small = check(Faces.photo("small.png", 480, 640, new Faces.Face(140, 200, 340, 400)));
        assertEquals(52, small.errorCode);
        assertNull(small.faces);
        // Skin 90 with marks 10 and an open mouth gives 56, and skin 240 with marks 150 gives 57.
        assertEquals(56, check(Faces.photo("dark.png", 480, 640,
                new Faces.Face(90, 120, 390, 520).skin(90, 10).mouthOpen())).errorCode);
        assertEquals(57, check(Faces.photo("bright.png", 480, 640,
                new Faces.Face(90, 120, 390, 520).skin(240, 150))).errorCode);
    }

    @Test
    public void unpreparedModelsAndUnreadableFilesGiveAnError() throws Exception {
        // A text file that is not a picture makes the check answer with a String.
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.txt");
        Files.write(text.toPath(), "no picture".getBytes());
        assertNull(check(text));
        assertTrue(result instanceof String);

        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), "");
        // Cleared so the check below sees this call's answer, not the String left by the last one.
        result = null;
        assertNull(check(Faces.photo("any.png", 480, 640, new Faces.Face(90, 120, 390, 520))));
        assertTrue(result instanceof String);
    }

    @Test
    public void processFrameFindsTheFaceInTheFrontCamerasPicture() {
        // frontCamera(480, 640) gives a frame 640 wide and 480 high, matching width and height
        // here. Turning it by 270 degrees and mirroring it shows the face box as drawn.
        DetectConfig config = DetectConfig.obtain();
        config.width = 640;
        config.height = 480;
        config.rotateDegree = 270;
        config.flipedShow = true;
        FaceDetector detector = new FaceDetector();
        byte[] frame = Faces.frontCamera(480, 640, new Faces.Face(80, 190, 280, 450));
        // the first frame only creates the processor
        assertNull(detector.processFrame(frame, config, false, null));
        // The rect matches the drawn box 80, 190, 280, 450 within 2 pixels.
        float[] rect = detector.processFrame(frame, config, false, null).facesinfo_[0].face_rect_;
        assertArrayEquals(new float[]{80, 190, 280, 450}, rect, 2);
        detector.release();
    }

    @Test
    public void errorCodeFollowsTheQualityBitsInPriorityOrder() {
        // Each pair sets two bits, and the expected code is that of the bit that wins. The order
        // is 2048, then 1024, then 65536 or 32 (both give 55), then 262144, 131072, 128 and 16. 16
        // alone gives 59, and 0x4000 alone gives 0.
        int[][] cases = {{2048 | 1024, 53}, {1024 | 65536, 54}, {65536 | 32, 55}, {32 | 262144, 55},
                {262144 | 131072, 56}, {131072 | 128, 57}, {128 | 16, 58}, {16, 59}, {0x4000, 0}};
        for (int[] c : cases) {
            MNFace face = new MNFace();
            face.mFaceErrorCode = c[0];
            // The message names the bits of a failing case.
            assertEquals("bits " + c[0], c[1], FaceDetector.Util.getErrorCode(face));
        }
    }
}
