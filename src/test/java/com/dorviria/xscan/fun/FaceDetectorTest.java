package com.dorviria.xscan.fun;

import android.graphics.RectF;

import com.dorviria.xscan.Faces;
import com.dorviria.xscan.MNScanner;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {

    private final Object[] result = new Object[1];

    private final FaceDetector.OnBitmapDetectFinishListener listener = new FaceDetector.OnBitmapDetectFinishListener() {
        @Override
        public void onFinish(CodeMNImage image) {
            result[0] = image;
        }

        @Override
        public void onError(String msg) {
            result[0] = msg;
        }
    };

    @Before
    public void setUp() {
        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), "test-app");
        MNScanner.getInstance().prepareResource(null);
    }

    private CodeMNImage detect(File photo) {
        new FaceDetector().processBitmap(photo.getPath(), listener);
        return (CodeMNImage) result[0];
    }

    private static void assertRect(RectF rect, float l, float t, float r, float b) {
        assertEquals(l, rect.left, 2);
        assertEquals(t, rect.top, 2);
        assertEquals(r, rect.right, 2);
        assertEquals(b, rect.bottom, 2);
    }

    @Test
    public void processBitmapFindsTheFaceOfAPhoto() throws Exception {
        File photo = Faces.photo("one.png", 480, 640, new Faces.Face(90, 120, 390, 520));
        CodeMNImage image = detect(photo);

        assertEquals(0, image.errorCode);
        assertEquals("000", image.imgId);
        assertEquals(photo, image.bitmapInfo.mFile);
        assertEquals(480, image.bitmapInfo.mWidth);
        assertEquals(640, image.bitmapInfo.mHeight);
        assertEquals(1, image.faces.size());
        MNFace face = image.faces.get(0);
        assertRect(face.faceRect, 90, 120, 390, 520);
        assertEquals(0, face.eulerAngles[0], 5);
        assertEquals(0, face.eulerAngles[1], 5);
        assertEquals(256, face.features.length);
        assertEquals(192, face.origin_landmark_96.length);
    }

    @Test
    public void processBitmapSortsFacesLargestFirstAndFindsNoneOnABlankPhoto() throws Exception {
        CodeMNImage two = detect(Faces.photo("two.png", 640, 480,
                new Faces.Face(20, 100, 200, 300), new Faces.Face(300, 60, 600, 400)));
        assertEquals(2, two.faces.size());
        assertRect(two.faces.get(0).faceRect, 300, 60, 600, 400);
        assertRect(two.faces.get(1).faceRect, 20, 100, 200, 300);

        CodeMNImage blank = detect(Faces.photo("blank.png", 320, 320));
        assertEquals(0, blank.errorCode);
        assertTrue(blank.faces.isEmpty());
    }

    @Test
    public void processBitmapRejectsSmallPhotosAndUnpreparedModels() throws Exception {
        CodeMNImage small = detect(Faces.photo("small.png", 100, 120, new Faces.Face(10, 10, 90, 110)));
        assertEquals(52, small.errorCode);
        assertNull(small.faces);

        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.txt");
        Files.write(text.toPath(), "no picture".getBytes());
        result[0] = null;
        new FaceDetector().processBitmap(text.getPath(), listener);
        assertTrue(result[0] instanceof String);

        result[0] = null;
        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), "");
        new FaceDetector().processBitmap(Faces.photo("late.png", 320, 320).getPath(), listener);
        assertTrue(result[0] instanceof String);
    }

    @Test
    public void processFrameReportsFacesWithQualityAndFeatures() throws Exception {
        FaceDetector detector = new FaceDetector();
        DetectConfig config = DetectConfig.obtain();
        config.width = 320;
        config.height = 320;
        List<Object[]> reports = new CopyOnWriteArrayList<>();
        FaceDetector.OnFacedetected callback = (detected, faces) -> reports.add(new Object[]{detected, faces});
        Faces.Face face = new Faces.Face(100, 100, 220, 220);

        // the first frame only creates the detector
        detector.processFrame(Faces.nv21(320, 320, face), config, true, callback);
        assertEquals(1, reports.size());
        assertEquals(false, reports.get(0)[0]);
        // without start nothing is processed
        detector.processFrame(Faces.nv21(320, 320, face), config, false, callback);
        Thread.sleep(100);
        assertEquals(1, reports.size());

        detector.processFrame(Faces.nv21(320, 320, face), config, true, callback);
        assertTrue(Faces.await(2000, () -> reports.size() == 2));
        assertEquals(true, reports.get(1)[0]);
        @SuppressWarnings("unchecked")
        List<MNFace> faces = (List<MNFace>) reports.get(1)[1];
        assertEquals(1, faces.size());
        assertRect(faces.get(0).faceRect, 100, 100, 220, 220);
        assertEquals(0, faces.get(0).mFaceErrorCode);
        assertEquals(1, faces.get(0).features_good_quality);
        assertEquals(256, faces.get(0).features.length);

        // a front camera's frame, turned by 270 degrees: the face is found in the picture shown
        config.width = 640;
        config.height = 480;
        config.rotateDegree = 270;
        config.flipedShow = true;
        Thread.sleep(100);
        detector.processFrame(Faces.frontCamera(480, 640, new Faces.Face(80, 190, 280, 450)), config, true, callback);
        assertTrue(Faces.await(2000, () -> reports.size() == 3));
        @SuppressWarnings("unchecked")
        List<MNFace> front = (List<MNFace>) reports.get(2)[1];
        assertRect(front.get(0).faceRect, 80, 190, 280, 450);
        detector.release();
    }

    @Test
    public void errorCodeFollowsTheQualityBitsInPriorityOrder() {
        int[][] cases = {{2048 | 16, 53}, {1024 | 16, 54}, {65536 | 128, 55}, {32, 55}, {262144 | 131072, 56},
                {131072, 57}, {128 | 16, 58}, {16, 59}, {0x4000 | 0x100000, 0}};
        for (int[] c : cases) {
            MNFace face = new MNFace();
            face.mFaceErrorCode = c[0];
            assertEquals("bits " + c[0], c[1], FaceDetector.Util.getErrorCode(face));
        }
    }

    @Test
    public void smallFacesAreDroppedAndTheRestSortedByArea() {
        List<MNFace> faces = new ArrayList<>();
        for (RectF rect : Arrays.asList(new RectF(0, 0, 40, 300), new RectF(0, 0, 100, 100),
                new RectF(0, 0, 200, 150), new RectF(0, 0, 50, 50), null)) {
            MNFace face = new MNFace();
            face.faceRect = rect;
            faces.add(face);
        }
        FaceDetector.Util.deleteSmallFaceAndSort(480, 640, faces);
        assertEquals(2, faces.size());
        assertEquals(200, faces.get(0).faceRect.width(), 0);
        assertEquals(100, faces.get(1).faceRect.width(), 0);
    }
}
